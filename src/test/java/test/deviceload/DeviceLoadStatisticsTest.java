/*
 * Checks DeviceLoadStatistics by running DeviceLoadRun in a fresh JVM inside a temporary work
 * folder. An adb program that serves fixed devices and samples is put first on PATH. The helper
 * run collects the printed output, the readings file parsed as JSON, its raw text and the HTML
 * report. The tests cover choosing a device by serial, a device that is missing, and a pause
 * between two tests with an empty report template.
 */
package test.deviceload;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.testng.annotations.Test;

import test.support.Processes;
import test.support.Processes.Result;

/**
 * DeviceLoadRun in its own JVM, as each run starts from the class's first state.
 */
public class DeviceLoadStatisticsTest {

	/**
	 * With two devices connected, the serial in the settings must pick one; each device has a
	 * single sample, CPU in percent and RAM in KB.
	 */
	private static final String DEVICES = "{\"emulator-5554\":{\"package\":\"com.peldanex.demo\",\"samples\":[{\"cpu\":40,\"ramKB\":81920}]},"
			+ "\"R58M123\":{\"package\":\"com.peldanex.demo\",\"samples\":[{\"cpu\":7,\"ramKB\":20480}]}}";

	/**
	 * Answers what the run printed, the readings, their JSON text and the report; a report given
	 * replaces the repository's.
	 */
	private static Object[] run(String serial, String devices, String report, String... tests) throws Exception {
		// The settings name the device serial, and workFolder also copies the repository's report
		// into the folder.
		File folder = Processes.workFolder("mobileOS=Android\napppackage=com.peldanex.demo\nappname=PeldanexDemo\nDeviceSerialNumber=" + serial + "\n");
		if (report != null)
			FileUtils.writeStringToFile(new File(folder, "DeviceLoadHTMLReport.html"), report, "UTF-8");
		// Test names follow the main class as program arguments; with none, DeviceLoadRun samples
		// its default test.
		String[] command = new String[tests.length + 1];
		command[0] = "test.suites.DeviceLoadRun";
		System.arraycopy(tests, 0, command, 1, tests.length);
		Result result = Processes.run(folder, Processes.adb(folder, devices), Processes.java(command));
		String json = FileUtils.readFileToString(new File(folder, "DeviceLoadReadings.json"), "UTF-8");
		// The readings file may have text before its JSON, so parsing starts at the first brace.
		return new Object[] { result.output, new JSONObject(json.substring(json.indexOf('{'))), json,
				FileUtils.readFileToString(new File(folder, "DeviceLoadHTMLReport.html"), "UTF-8") };
	}

	@Test
	public void withSeveralDevicesTheSerialComesFromTheSettings() throws Exception {
		Object[] run = run("R58M123", DEVICES, null);
		JSONObject readings = (JSONObject) run[1];
		assertTrue(((String) run[0]).contains("More than 1 android device detected"), (String) run[0]);
		assertEquals(readings.getJSONArray("CPUUsage").getInt(0), 7);
		// 20480 KB is reported as 20, so memory is in whole MB: 20480 / 1024 = 20.
		assertEquals(readings.getJSONArray("MaxRAMUsage").getInt(0), 20);
		assertEquals(readings.getJSONArray("MemoryUsage").getInt(0), 20);
		// No test names were given, so the sampled test is the default, checkout.
		assertEquals(readings.getJSONArray("Time").getString(0), "checkout");
	}

	@Test
	public void aSerialThatDoesNotAnswerOrNoDeviceEndsTheAnalysis() throws Exception {
		JSONObject absent = (JSONObject) run("ZZ999", DEVICES, null)[1];
		assertTrue(absent.getString("ErrorMessage").contains("Device mentioned in the properties file could not be detected"));
		// A serial that no device answers to leaves the CPU readings empty and records an error
		// message.
		assertEquals(absent.getJSONArray("CPUUsage").length(), 0);
		JSONObject none = (JSONObject) run("emulator-5554", "{}", null)[1];
		assertTrue(none.getString("ErrorMessage").contains("A connected android device could not be detected"));
	}

	@Test
	public void aTestWhoseAppLeavesTopAfterAPauseAndAnEmptyReport() throws Exception {
		// Only the first sample carries CPU; the nine that follow carry only RAM, 81920 KB each.
		StringBuilder samples = new StringBuilder("[{\"cpu\":40,\"ramKB\":81920}");
		for (int i = 0; i < 9; i++)
			samples.append(",{\"ramKB\":81920}");
		String start = "<script>/* DeviceLoadReadingsJSON Start */", end = "/* DeviceLoadReadingsJSON End */</script>";
		Object[] run = run("emulator-5554", "{\"emulator-5554\":{\"package\":\"com.peldanex.demo\",\"samples\":" + samples + "]}}",
				start + end, "checkout", "pay");
		JSONObject readings = (JSONObject) run[1];
		// pay is sampled after the resume, with no CPU readings of its own
		assertEquals(readings.getJSONArray("Time").toList().subList(0, 2), Arrays.asList("checkout", "pay"));
		// The CPU readings hold only the first sample's 40.
		assertEquals(readings.getJSONArray("CPUUsage").toList(), Arrays.asList(40));
		assertEquals(readings.getJSONArray("MaxCPUUsage").toList(), Arrays.asList(40));
		// 81920 KB gives 80 MB for each of the two tests.
		assertEquals(readings.getJSONArray("MemoryUsage").toList(), Arrays.asList(80, 80));
		// The raw readings JSON is written between the start and end markers of the report.
		assertEquals(run[3], start + run[2] + end);
	}
}
