/*
 * Runs the LoginSuite and CheckoutSuite classes through TestNG in two separate JVMs, each in its
 * own work folder, and checks what they leave behind: console output, the Appium log, screenshots,
 * device logs, TestNG results and the device load reports. One folder's settings make the suite
 * start Appium itself; the other points appiumUrl at a node server started here on a free port,
 * with CodeCoverage=true. Both runs are started in runTheSuiteTwice and run concurrently, and each
 * test calls get() on the futures it needs, so the tests do not depend on one another's order.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Processes;
import test.support.Processes.Result;

/**
 * Runs LoginSuite and CheckoutSuite as a TestNG suite in its own JVM: once with Appium started by
 * the suite, once on a server already running with CodeCoverage=true.
 */
public class AppBaseTestTest {

	/**
	 * Settings common to both folders; each folder adds its own Appium lines.
	 */
	private static final String SETTINGS = "mobileOS=Android\napppackage=com.peldanex.demo\nappname=PeldanexDemo\n"
			+ "DeviceSerialNumber=emulator-5554\nDevice=Phone\ndeviceName=Android Emulator\n";

	/**
	 * Work folders and pending runs, set once before any test and read by every test.
	 */
	private File autoStarted, running;
	private CompletableFuture<Result> autoStartedRun, runningRun;

	@BeforeClass
	public void runTheSuiteTwice() throws Exception {
		autoStarted = Processes.workFolder(SETTINGS + "autoStartAppium=true\n");
		// The port is chosen before the server starts so the same number goes into appiumUrl and
		// into the server's --port argument.
		int port = Processes.freePort();
		running = Processes.workFolder(SETTINGS + "CodeCoverage=true\nappiumUrl=http://127.0.0.1:" + port + "/wd/hub\n");
		// The server logs into the running folder under the same appiumLog.txt name that the
		// auto-started run produces in its own folder, so both logs can be compared.
		Processes.start(port, null, "node", Processes.path("stubs/device/main.js"), "--port", String.valueOf(port), "--log",
				new File(running, "appiumLog.txt").getPath());
		autoStartedRun = suite(autoStarted);
		runningRun = suite(running);
	}

	/**
	 * Starts one suite run in folder and returns at once; the adb helper is given a JSON
	 * description of the emulator, whose samples become the device load readings.
	 */
	private CompletableFuture<Result> suite(File folder) throws Exception {
		// every CPU and RAM reading is one more than the one before
		StringBuilder samples = new StringBuilder();
		// Sample i has cpu i and ramKB 1024 * (100 + i); for example sample 1 is cpu 1 and ramKB
		// 103424.
		for (int i = 1; i <= 300; i++)
			samples.append(i == 1 ? "" : ",").append("{\"cpu\":" + i + ",\"ramKB\":" + 1024 * (100 + i) + "}");
		return Processes.runAsync(folder, Processes.adb(folder, "{\"emulator-5554\":{\"package\":\"com.peldanex.demo\",\"samples\":[" + samples + "]}}"),
				Processes.java("-DAPPIUM_BINARY_PATH=" + Processes.path("stubs/device/main.js"),
						"-Dscreen=" + new File(Processes.ROOT, "src/test/resources/screens/form.xml"), "org.testng.TestNG",
						"-testclass", "test.suites.LoginSuite,test.suites.CheckoutSuite"));
	}

	private static String read(File folder, String file) throws Exception {
		return FileUtils.readFileToString(new File(folder, file), "UTF-8");
	}

	@Test
	public void appiumIsStartedAndStoppedWithTheSuite() throws Exception {
		String out = autoStartedRun.get().output;
		// Only the auto-started run may print the Appium start and stop lines.
		assertTrue(out.contains("##Appium Service started : - http://0.0.0.0:") && out.contains("Appium Service stopped : - "), out);
		assertTrue(read(autoStarted, "appiumLog.txt").contains("POST /wd/hub/session {"));
		assertFalse(runningRun.get().output.contains("Appium Service started"));
	}

	@Test
	public void theDriverIsBuiltOnceWithoutResetAndReused() throws Exception {
		String out = autoStartedRun.get().output, log = read(autoStarted, "appiumLog.txt");
		// Splitting on a marker gives one more piece than it has matches. The log must show
		// exactly two session requests, the one with noReset false first, and the console must
		// print No Reset is set to :true once.
		assertEquals(log.split("POST /wd/hub/session \\{").length - 1, 2, log);
		assertTrue(log.indexOf("\"noReset\":false") < log.indexOf("\"noReset\":true"), log);
		assertEquals(out.split("No Reset is set to :true").length - 1, 1, out);
		assertTrue(log.split("click android.widget.Button#android:id/button2").length - 1 >= 2, log);
		assertTrue(out.contains("**** IN TEST : logIn *****\n----") && out.contains("Info Test Method Name = test.suites.LoginSuite.logIn"), out);
	}

	@Test
	public void failedAndSkippedTestsLeaveAScreenshotAndTheDeviceLog() throws Exception {
		// get() only waits for the run to end. A failed test and a skipped one must each leave a
		// non-empty screenshot, and logIn none.
		autoStartedRun.get();
		assertTrue(new File(autoStarted, "test-output/Screenshots/titleIsSignIn.jpg").length() > 0);
		assertTrue(new File(autoStarted, "test-output/Screenshots/pay.jpg").length() > 0);
		assertFalse(new File(autoStarted, "test-output/Screenshots/logIn.jpg").exists());
		// The device log file is named with a suffix of the test name; logs[0] expects at least
		// one such file.
		File[] logs = new File(autoStarted, "test-output/Logs").listFiles((dir, name) -> name.endsWith("_titleIsSignIn.txt"));
		assertTrue(FileUtils.readFileToString(logs[0], "UTF-8").contains("[INFO] click android.widget.Button#com.peldanex.demo:id/login"));
		String results = read(autoStarted, "test-output/testng-results.xml");
		assertTrue(results.contains("titleIsSignIn Screenshot") && results.contains("titleIsSignIn_DeviceLog"), results);
		// (?s) lets the dot span line breaks, so the pattern finds the pay method's element with
		// status SKIP anywhere in the file.
		assertTrue(results.matches("(?s).*name=\"pay\"[^>]*status=\"SKIP\".*"), results);
	}

	@Test
	public void relaunchAndSuiteEndWithAndWithoutCodeCoverage() throws Exception {
		runningRun.get();
		// Before the first app closed, the tap at 250,100 appears only in the CodeCoverage run; in
		// both logs the app is launched again after closing, the last tap follows that launch, and
		// the session ends after it.
		String plain = read(autoStarted, "appiumLog.txt"), coverage = read(running, "appiumLog.txt");
		String tap = "tap at 250,100";
		assertFalse(plain.substring(0, plain.indexOf("app closed")).contains(tap), plain);
		assertTrue(coverage.substring(0, coverage.indexOf("app closed")).contains(tap), coverage);
		for (String log : new String[] { plain, coverage }) {
			assertTrue(log.indexOf("app launched") > log.indexOf("app closed"), log);
			assertTrue(log.lastIndexOf(tap) > log.indexOf("app launched") && log.lastIndexOf("session ended") > log.lastIndexOf(tap), log);
		}
		assertTrue(read(autoStarted, "test-output/SgLog.txt").contains("Closing appy is completed"));
	}

	@Test
	public void deviceLoadReadingsAreReportedPerTest() throws Exception {
		autoStartedRun.get();
		String json = read(autoStarted, "DeviceLoadReadings.json");
		// The report embeds the JSON file's exact text between the two markers.
		assertTrue(read(autoStarted, "DeviceLoadHTMLReport.html").contains("/* DeviceLoadReadingsJSON Start */" + json + "/* DeviceLoadReadingsJSON End */"));
		// Parsing starts at the first brace, so any text in front of it is skipped.
		JSONObject readings = new JSONObject(json.substring(json.indexOf('{')));
		assertEquals(readings.getString("AppName"), "PeldanexDemo");
		int segments = readings.getJSONArray("CPUUsage").length();
		assertTrue(segments > 1, json);
		// each test's readings are the samples that followed the last test's: average, least and most
		for (String[] names : new String[][] { { "CPUUsage", "MinCPUUsage", "MaxCPUUsage", "0" }, { "MemoryUsage", "MinRAMUsage", "MaxRAMUsage", "100" } }) {
			for (int i = 0; i < segments; i++) {
				int min = readings.getJSONArray(names[1]).getInt(i), max = readings.getJSONArray(names[2]).getInt(i);
				int offset = Integer.parseInt(names[3]);
				assertEquals(readings.getJSONArray(names[0]).getInt(i), offset + (min - offset + max - offset) / 2, json);
				// For example, if one test's most is 12, the next test's least must be 13.
				if (i > 0)
					assertEquals(min, readings.getJSONArray(names[2]).getInt(i - 1) + 1, json);
			}
		}
	}
}
