/*
 * Samples one Android app's memory and CPU use through adb while a test runs, groups the readings
 * into labelled segments, and exports each segment's average, minimum and maximum.
 * initializeDeviceLoadScanner has to run first: it counts devices from "adb devices", picks a
 * serial and builds the two adb commands that the sampling loop runs. Sampling happens only while
 * the public isAndroid flag is true. performDeviceLoadAnalysis starts the sampling thread on its
 * first call, and every call closes the running segment by averaging the totals that thread
 * collected; all of this state is static and shared by the caller's thread and the sampling
 * thread. pauseThread and resumeThread stop and restart sampling, and
 * writeDeviceLoadReadingsToFile writes the lists to a JSON file and splices them into an HTML
 * report.
 */
package test.deviceload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import test.common.SgConfiguration;

/**
 * Extends Thread but is only ever wrapped as the Runnable of a new Thread; every field is static,
 * so all instances share one sampling state.
 */
public class DeviceLoadStatistics extends Thread {
	private static Process memoryUsageProcess = null;
	private static Process CPUUsageProcess = null;
	static SgConfiguration sgconfig = SgConfiguration.getInstance();

	private static BufferedReader memoryUsageValuesBuffer = null;
	private static BufferedReader CPUUsageValuesBuffer = null;
	private static String meminfoCommand = "";
	private static String cpuUsageCommand = "";
	/**
	 * Scratch variables reused by every method that reads adb output, including the sampling
	 * thread, so each holds only the latest line or tokenizer.
	 */
	private static String line = "";
	private static StringTokenizer st;

	private static String currentMemoryUsage = "";
	private static String currentCPUUsage = "";

	/**
	 * Running sums for the open segment: CPU in whole percent, memory in the raw dumpsys value,
	 * which the code divides by 1024 to get MB.
	 */
	private static int currentTestTotalCPUUsage = 0;
	private static int currentTestTotalMemoryUsage = 0;

	/**
	 * Readings added to the sums above since the last segment closed; these are the divisors for
	 * the segment averages.
	 */
	private static int NumOfMemoryUsageReadings = 0;
	private static int NumOfCPUUsageReadings = 0;

	/**
	 * Number of closed segments in each list; the export loops read exactly this many entries.
	 */
	private static int Time_DescIndex = 0;
	private static int MemoryUsageArrayIndex = 0;
	private static int CPUUsageArrayIndex = 0;

	/**
	 * Label of the segment most recently opened; the sampling thread appends it to Time_DescArray
	 * on its next pass.
	 */
	private static String desc = "";

	private static ArrayList<Integer> memoryUsage = new ArrayList<Integer>();
	private static ArrayList<Integer> CPUUsage = new ArrayList<Integer>();

	private static ArrayList<Integer> maxMemoryUsage = new ArrayList<Integer>();
	private static ArrayList<Integer> minMemoryUsage = new ArrayList<Integer>();

	private static ArrayList<Integer> maxCPUUsage = new ArrayList<Integer>();
	private static ArrayList<Integer> minCPUUsage = new ArrayList<Integer>();

	private static ArrayList<String> Time_DescArray = new ArrayList<String>();

	private static Thread samplingThread;

	/**
	 * Set by performDeviceLoadAnalysis; makes the next pass record desc and cuts the wait between
	 * passes short.
	 */
	private static boolean StatusChanged = false;
	public static boolean isAndroid = false;

	private static Process getConnectedDeviceProcess = null;
	private static String ConnectedAndroidDeviceSerialNumber;
	private static BufferedReader connectedDevicesBuffer;
	/**
	 * Cleared by pauseThread; the run loop checks it only between passes.
	 */
	private static boolean running = true;

	/**
	 * Once set, by a detection failure or any exception in a pass, the run loop exits and the
	 * export reports errorMessage.
	 */
	public static boolean hasErrorOccured = false;
	private static String getConnectedDevicesCommand = "adb devices";
	private static int DeviceLoadScanInterval_InSeconds;

	private static int NumberOfConnectedDevices;

	/**
	 * Minimums start at Integer.MAX_VALUE and maximums at 0, so the first reading of a segment
	 * replaces both.
	 */
	private static int currentMinCPUUsage = Integer.MAX_VALUE;
	private static int currentMinRAMUsage = Integer.MAX_VALUE;
	private static int currentMaxCPUUsage;
	private static int currentMaxRAMUsage;

	/**
	 * Count of closed segments that have RAM minimum and maximum entries.
	 */
	private static int minmax_array_index = 0;

	/**
	 * Exported as ErrorMessage even when no error occurred.
	 */
	private static String errorMessage = " ";

	private static Date TestStartDateTime;
	private static Date TestEndDateTime;

	/**
	 * Builds meminfoCommand and cpuUsageCommand for one chosen device. With no devices it sets
	 * hasErrorOccured and leaves both commands empty. With more than one it uses the
	 * DeviceSerialNumber property. With exactly one it reads the serial from adb and falls back to
	 * the property if that fails. Any exception sets hasErrorOccured.
	 */
	public static void initializeDeviceLoadScanner(int DeviceLoadScanInterval_InSeconds) {
		DeviceLoadStatistics.DeviceLoadScanInterval_InSeconds = DeviceLoadScanInterval_InSeconds;

		try {

			// The output of this first run is never read; only the second run, after the pause, is
			// parsed.
			Runtime.getRuntime().exec(getConnectedDevicesCommand);
			Thread.sleep(3000); // sleep for 3 seconds to find the device connected in 3 seconds.
			getConnectedDeviceProcess = Runtime.getRuntime().exec(getConnectedDevicesCommand);
			connectedDevicesBuffer = new BufferedReader(new InputStreamReader(getConnectedDeviceProcess.getInputStream()));

			while ((line = connectedDevicesBuffer.readLine()) != null) {
				line = line.trim();

				// The header also contains "device", so it needs its own test. A line such as
				// "emulator-5554\tdevice" is counted, while blank lines and states without that
				// word are not.
				if ((line.trim().startsWith("List of devices attached")) || (!line.contains("device"))) {
					continue;
				}

				NumberOfConnectedDevices++;
			}

			if (NumberOfConnectedDevices == 0) {
				errorMessage = "== ERROR: A connected android device could not be detected. DeviceLoad analysis terminated ==";
				System.out.println(errorMessage);
				hasErrorOccured = true;
			}

			else if (NumberOfConnectedDevices > 1) {
				System.out.println(
						"***** MESSAGE: More than 1 android device detected. Thereby attempting to use the serial number mentioned in the properties file  *****");
				ConnectedAndroidDeviceSerialNumber = sgconfig.getKeyValue("DeviceSerialNumber");
				// The boolean result is ignored here; a failed check reports through
				// hasErrorOccured, which stops run from sampling.
				verifyDeviceConnectionStatus(ConnectedAndroidDeviceSerialNumber);
				meminfoCommand = "adb -s " + ConnectedAndroidDeviceSerialNumber + "  shell dumpsys meminfo "
						+ sgconfig.getKeyValue("apppackage");
				// One top snapshot of at most 20 processes with no delay; run picks the app's row
				// out of it.
				cpuUsageCommand = "adb -s " + ConnectedAndroidDeviceSerialNumber + " shell top -m 20 -n 1 -d 0";
			}

			else if (NumberOfConnectedDevices == 1) {
				ConnectedAndroidDeviceSerialNumber = getConnectedDeviceSerialNumber();

				if (ConnectedAndroidDeviceSerialNumber == null) {
					System.out.println(
							"**** ERROR: Failed to extract the serial number through code. Attempting to use the serial number mentioned in the properties file... *****");
					ConnectedAndroidDeviceSerialNumber = sgconfig.getKeyValue("DeviceSerialNumber");
					verifyDeviceConnectionStatus(ConnectedAndroidDeviceSerialNumber);
				} else {
					System.out.println("***** MESSAGE: Serial Number of the connected android device is : "
							+ ConnectedAndroidDeviceSerialNumber + " *****");
				}
				meminfoCommand = "adb -s " + ConnectedAndroidDeviceSerialNumber + " shell dumpsys meminfo "
						+ sgconfig.getKeyValue("apppackage");
				cpuUsageCommand = "adb -s " + ConnectedAndroidDeviceSerialNumber + " shell top -m 20 -n 1 -d 0";
			}
		} catch (Exception e) {
			hasErrorOccured = true;
			e.printStackTrace();
		}
	}

	/**
	 * Runs "adb -s serial shell ls" and judges the connection by its first output line only. A
	 * null or empty line, or one starting with "error: device ", counts as not connected. Every
	 * failure sets errorMessage and hasErrorOccured and returns false.
	 */
	private static boolean verifyDeviceConnectionStatus(String serial) throws IOException {
		if ((serial == null) || (serial.isEmpty())) {
			errorMessage ="== ERROR: Serial number of target device has not been mentioned in properties file. DeviceLoad analysis terminated  ==";
			System.out.println(errorMessage);
			hasErrorOccured = true;
			return false;
		}

		String verifyConnectedDeviceCommand = "adb -s " + serial + " shell ls";

		Process verifyConnectedDeviceProcess = Runtime.getRuntime().exec(verifyConnectedDeviceCommand);
		BufferedReader verifyConnectedDeviceBuffer = new BufferedReader(
				new InputStreamReader(verifyConnectedDeviceProcess.getInputStream()));

		line = verifyConnectedDeviceBuffer.readLine();
		// The process is destroyed after one line because nothing more is read.
		verifyConnectedDeviceProcess.destroy();

		if ((line == null) || (line.startsWith("error: device ")) || (line.isEmpty())) {
			errorMessage = "== ERROR: Device mentioned in the properties file could not be detected. Recheck if the device is properly connected. DeviceLoad analysis terminated ==";
			System.out.println(errorMessage);
			hasErrorOccured = true;
			return false;
		}

		else {
			System.out.println(
					"**** MESSAGE: Device mentioned in the properties file has been detected successfully. Serial number: "
							+ sgconfig.getKeyValue("DeviceSerialNumber") + " *****");
			return true;
		}
	}

	/**
	 * One sampling pass per iteration. The loop stops for good once running is false, isAndroid is
	 * false or any exception sets hasErrorOccured; resumeThread starts a new one after a pause.
	 */
	public void run() {
		while (running && isAndroid && !hasErrorOccured) {
			try {
				// a pass whose output lacks the app's line gives no reading
				currentMemoryUsage = "";
				currentCPUUsage = "";
				// Both commands are started before either output is read, with half-second pauses
				// between them.
				memoryUsageProcess = Runtime.getRuntime().exec(meminfoCommand);
				Thread.sleep(500);
				CPUUsageProcess = Runtime.getRuntime().exec(cpuUsageCommand);
				Thread.sleep(500);

				memoryUsageValuesBuffer = new BufferedReader(new InputStreamReader(memoryUsageProcess.getInputStream()));
				CPUUsageValuesBuffer = new BufferedReader(new InputStreamReader(CPUUsageProcess.getInputStream()));

				while ((line = memoryUsageValuesBuffer.readLine()) != null) {
					line = line.trim();

					// Only the TOTAL row is used, and its third token becomes the memory reading.
					// For example "TOTAL 51234 40960 ..." gives "40960", printed as 40 MB.
					if (!(line.trim().startsWith("TOTAL"))) {
						continue;
					}

					st = new StringTokenizer(line, " "); // split multiple strings from a string with space as a separator
					st.nextToken();
					st.nextToken();
					currentMemoryUsage = st.nextToken();

					System.out.println(
							"Mobile/Tablet -> Private Dirty RAM Usage (MB):" + Integer.parseInt(currentMemoryUsage) / 1024);
					break;
				}

				// Unlike the memory loop, this one reads every line without breaking, so the last
				// row ending with the app package wins. Its third space-separated token is kept;
				// for example "1234 1 7% ..." gives "7%".
				while ((line = CPUUsageValuesBuffer.readLine()) != null) {
					if (line.equals(""))
						continue;

					if (line.endsWith(sgconfig.getKeyValue("apppackage"))) {
						st = new StringTokenizer(line, " ");

						st.nextToken();
						st.nextToken();

						currentCPUUsage = st.nextToken();

						System.out.println("Mobile/Tablet -> CPU Utilization :" + currentCPUUsage);
					}
				}
				memoryUsageProcess.destroy();
				CPUUsageProcess.destroy();

				// The totals, counters and flag are shared with performDeviceLoadAnalysis, which
				// closes a segment under the same lock.
				synchronized (DeviceLoadStatistics.class) {
					if (!currentCPUUsage.isEmpty()) {
						// Strips the percent sign, so "7%" is parsed as 7.
						if (currentCPUUsage.endsWith("%"))
							currentCPUUsage = currentCPUUsage.substring(0, currentCPUUsage.length() - 1);

						currentTestTotalCPUUsage += Integer.parseInt(currentCPUUsage);
						NumOfCPUUsageReadings++;
					}

					if (!currentMemoryUsage.isEmpty()) {
						currentTestTotalMemoryUsage += Integer.parseInt(currentMemoryUsage);
						NumOfMemoryUsageReadings++;
					}

					// Runs on the first pass after a performDeviceLoadAnalysis call. If several
					// calls come between two passes, only the latest label is recorded.
					if (StatusChanged) {
						Time_DescArray.add(Time_DescIndex, desc);
						Time_DescIndex++;
					}

					StatusChanged = false;
					// Extremes are updated only when both readings are present. RAM goes in MB, so
					// 40960 becomes 40.
					if ((!currentCPUUsage.isEmpty()) && (!currentMemoryUsage.isEmpty()))
						updateCurrentMinAndMax(Integer.parseInt(currentCPUUsage),
								Integer.parseInt(currentMemoryUsage) / 1024);
				}

				// Sleeps in one-second steps for up to interval+1 seconds and stops early once
				// StatusChanged is set. An interval of 5 waits up to 6 seconds, on top of the two
				// half-second pauses.
				for (int count = 0; ((!StatusChanged) && (count <= DeviceLoadScanInterval_InSeconds)); count++) {
					Thread.sleep(1000);
				}
			}

			catch (Exception e) {
				hasErrorOccured = true;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first tab-separated token of the first line after the header. On an exception it
	 * returns null, and the caller falls back to the properties-file serial and verifies it.
	 */
	static String getConnectedDeviceSerialNumber() {
		System.out.println(
				"***** There is only one android device connected. Attempting to determine its Serial Number *****");

		String ConnectedAndroidDeviceSerialNumber = "";

		try {
			getConnectedDeviceProcess = Runtime.getRuntime().exec(getConnectedDevicesCommand);
			connectedDevicesBuffer = new BufferedReader(new InputStreamReader(getConnectedDeviceProcess.getInputStream()));

			while ((line = connectedDevicesBuffer.readLine()) != null) {
				line = line.trim();

				if (line.trim().startsWith("List of devices attached")) {
					continue;
				}

				// adb separates the serial from the state with a tab, so "emulator-5554\tdevice"
				// yields "emulator-5554".
				st = new StringTokenizer(line, "\t");
				ConnectedAndroidDeviceSerialNumber = st.nextToken();
				break;
			}

			// A blank first line after the header, or output that ends before one, makes this
			// check throw, and the catch returns null.
			if (line.isEmpty()) {
				throw new Exception(
						"***** ERROR: Failed to extract the Serial Number of connected device. Thereby attempting to use the Serial Number mentioned in the properties file *****");
			}

			else
				return ConnectedAndroidDeviceSerialNumber;
		}

		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Widens the open segment's extremes with one paired reading; pauseThread and resumeThread
	 * leave them alone.
	 */
	private static void updateCurrentMinAndMax(int cpu, int ram) {
		if (cpu < currentMinCPUUsage)
			currentMinCPUUsage = cpu;

		if (cpu > currentMaxCPUUsage)
			currentMaxCPUUsage = cpu;

		if (ram < currentMinRAMUsage)
			currentMinRAMUsage = ram;

		if (ram > currentMaxRAMUsage)
			currentMaxRAMUsage = ram;

	}

	/**
	 * Only clears the flag; the loop ends after its current pass and wait, which can take the full
	 * interval.
	 */
	public static void pauseThread() throws InterruptedException {
		running = false;
	}

	/**
	 * The run loop ends on a pause, so a paused scanner waits for it to end and starts a new one.
	 */
	public static void resumeThread() throws InterruptedException {
		if (!running && samplingThread != null) {
			samplingThread.join();
			running = true;
			samplingThread = new Thread(new DeviceLoadStatistics());
			samplingThread.start();
		}
		// Also set when no thread exists yet, so the first performDeviceLoadAnalysis starts a loop
		// that will run.
		running = true;
	}

	/**
	 * Closes the current segment and starts a new one labelled description. The first call also
	 * records the test start time and starts the sampling thread.
	 */
	public static synchronized void performDeviceLoadAnalysis(String description) {
		// As a static synchronized method it locks DeviceLoadStatistics.class, the same lock as
		// the update block in run.
		StatusChanged = true;
		desc = description;

		if (samplingThread == null) {
			TestStartDateTime = new Date();
			samplingThread = new Thread(new DeviceLoadStatistics());
			samplingThread.start();
		}

		// Integer average, e.g. a total of 31 over 3 readings appends 10. A segment with no
		// readings appends nothing, so these lists can be shorter than Time_DescArray.
		if (NumOfCPUUsageReadings != 0) {
			CPUUsage.add(CPUUsageArrayIndex, (currentTestTotalCPUUsage / NumOfCPUUsageReadings));
			NumOfCPUUsageReadings = 0;
			currentTestTotalCPUUsage = 0;
			CPUUsageArrayIndex++;

			// The CPU min/max go beside the CPU average, the RAM min/max beside the memory one.
			maxCPUUsage.add(currentMaxCPUUsage);
			minCPUUsage.add(currentMinCPUUsage);
		}
		// Extremes are reset even when nothing was appended, so the next segment starts fresh.
		currentMaxCPUUsage = 0;
		currentMinCPUUsage = Integer.MAX_VALUE;

		if (NumOfMemoryUsageReadings != 0) {
			// Memory averages stay in dumpsys units here and are divided by 1024 at export.
			memoryUsage.add(MemoryUsageArrayIndex, (currentTestTotalMemoryUsage / NumOfMemoryUsageReadings));
			currentTestTotalMemoryUsage = 0;
			NumOfMemoryUsageReadings = 0;
			MemoryUsageArrayIndex++;

			maxMemoryUsage.add(minmax_array_index, currentMaxRAMUsage);
			minMemoryUsage.add(minmax_array_index, currentMinRAMUsage);
			minmax_array_index++;
		}
		currentMaxRAMUsage = 0;
		currentMinRAMUsage = Integer.MAX_VALUE;

	}

	/**
	 * Writes the collected lists as a JavaScript variable assignment into DeviceLoadReadings.json.
	 * It then replaces the text between the marker comments in DeviceLoadHTMLReport.html, both in
	 * the working directory. It relies on TestStartDateTime set by performDeviceLoadAnalysis; any
	 * exception ends in the outer catch's message.
	 */
	public static void writeDeviceLoadReadingsToFile() {
		System.out.println("###### In WriteDeviceLoadReadingsToFile");
		try {
			// **************FETCH DATE AND DURATION OF THE TEST**************

			String TestDateString = TestStartDateTime.toString().subSequence(0, 11).toString();

			TestEndDateTime = new Date();

			long durationInSec = (((TestEndDateTime.getTime() - TestStartDateTime.getTime()) / 1000));
			// For example 125 seconds becomes "2min 5sec".
			String TestDuration = Long.toString(durationInSec / 60) + "min " + Long.toString(durationInSec % 60) + "sec";

			// ***************************************************************

			int i = 0;

			JSONArray MemoryUsageArray = new JSONArray();
			JSONArray CPUUsageArray = new JSONArray();
			JSONArray TimeArray = new JSONArray();
			JSONArray MinCPUArray = new JSONArray();
			JSONArray MaxCPUArray = new JSONArray();
			JSONArray MinRAMArray = new JSONArray();
			JSONArray MaxRAMArray = new JSONArray();

			for (i = 0; i < MemoryUsageArrayIndex; i++) {
				// Only memory averages are converted here. CPU values are already percents, and
				// the RAM extremes were stored in MB.
				MemoryUsageArray.add(memoryUsage.get(i) / 1024);
			}

			for (i = 0; i < CPUUsageArrayIndex; i++) {
				CPUUsageArray.add(CPUUsage.get(i));
				MaxCPUArray.add(maxCPUUsage.get(i));
				MinCPUArray.add(minCPUUsage.get(i));
			}

			for (i = 0; i < Time_DescIndex; i++) {
				TimeArray.add(Time_DescArray.get(i));
			}

			for (i = 0; i < minmax_array_index; i++) {
				MaxRAMArray.add(maxMemoryUsage.get(i));
				MinRAMArray.add(minMemoryUsage.get(i));
			}

			JSONObject obj = new JSONObject();
			obj.put("MemoryUsage", MemoryUsageArray);
			obj.put("CPUUsage", CPUUsageArray);
			obj.put("Time", TimeArray);
			obj.put("MaxCPUUsage", MaxCPUArray);
			obj.put("MinCPUUsage", MinCPUArray);
			obj.put("MaxRAMUsage", MaxRAMArray);
			obj.put("MinRAMUsage", MinRAMArray);
			obj.put("AppName", sgconfig.getKeyValue("appname"));
			obj.put("TestDate", TestDateString);
			obj.put("TestDuration", TestDuration);
			obj.put("ErrorMessage", errorMessage);

			String JSONFilePath = "";
			String JSVarName = null;

			JSONFilePath = "DeviceLoadReadings.json";

			if (!hasErrorOccured)
				System.out.println("**** MESSAGE: Exporting device load readings to JSON..." + ": " + JSONFilePath
						+ " ****");
			else
				System.out.println("**** MESSAGE: Exporting error message to JSON..." + ": " + JSONFilePath);

			/* START: ADD THE JSON CODE TO THE JAVASCRIPT FILE */
			JSVarName = "\nvar DeviceLoadReadings = ";
			// The "var DeviceLoadReadings = " prefix lets the same text be placed inside the
			// report's script block.
			String currentTestResultsJSON = JSVarName + obj.toJSONString() + "\n";

			try {
				File memoryUsageJSONFile = new File(JSONFilePath);

				if (memoryUsageJSONFile.exists())
					memoryUsageJSONFile.delete(); // delete any current content in the file.

				memoryUsageJSONFile.createNewFile();

				FileWriter file = new FileWriter(memoryUsageJSONFile.getAbsolutePath());

				file.write(currentTestResultsJSON);

				file.flush();
				file.close();

			} catch (Exception e) {
				System.out.println("MESSAGE: DeviceLoadReadings.json could not be created. This can be safely ignored.");
			}

			String TargetHTMLPath = "DeviceLoadHTMLReport.html";

			File TargetHTMLFile = new File(TargetHTMLPath);

			String JSONStartPointinHTMLReport = "/* DeviceLoadReadingsJSON Start */";
			String JSONEndPointinHTMLReport = "/* DeviceLoadReadingsJSON End */";

			if (TargetHTMLFile.exists()) {
				String HTMLFileContent = FileUtils.readFileToString(TargetHTMLFile);

				int JSONStartIndex = HTMLFileContent.indexOf(JSONStartPointinHTMLReport) + JSONStartPointinHTMLReport.length();
				String currentJSONinHTML = HTMLFileContent.substring(JSONStartIndex, HTMLFileContent.length());

				currentJSONinHTML = currentJSONinHTML.substring(0, currentJSONinHTML.indexOf(JSONEndPointinHTMLReport));

				// Replaces the old JSON between the markers, and nothing else, with the new one.
				HTMLFileContent = HTMLFileContent.substring(0, JSONStartIndex) + currentTestResultsJSON
						+ HTMLFileContent.substring(JSONStartIndex + currentJSONinHTML.length());

				if (TargetHTMLFile.exists())
					TargetHTMLFile.delete();

				Thread.sleep(1000);
				FileUtils.writeStringToFile(TargetHTMLFile, HTMLFileContent);

				System.out.println(" **** MESSAGE:  DeviceLoadHTML report updated **** ");
			} else {
				System.out.println(
						"**** ERROR: Target HTML file could not be located in the project root folder. Thereby unable to generate the HTML Report ****");
			}

			Thread.sleep(2000);
		}

		catch (Exception e) {
			System.out.println(
					"*** ERROR: Could not export the device load readings to JSON file (or/and) The HTML report could not be updated . Verify if the readings in the DeviceLoadReadings.json file and the DeviceLoadHTMLReport.html are the same ***");
			e.printStackTrace();
		}
	}
}
