package test.deviceload;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.testng.annotations.Test;

import test.support.Processes;
import test.support.Processes.Result;

/**
 * DeviceLoadRun in its own JVM, as each run starts from the class's first state.
 */
public class DeviceLoadStatisticsTest {

	private static final String DEVICES = "{\"emulator-5554\":{\"package\":\"com.peldanex.demo\",\"samples\":[{\"cpu\":40,\"ramKB\":81920}]},"
			+ "\"R58M123\":{\"package\":\"com.peldanex.demo\",\"samples\":[{\"cpu\":7,\"ramKB\":20480}]}}";

	private static Object[] run(String serial, String devices) throws Exception {
		File folder = Processes.workFolder("mobileOS=Android\napppackage=com.peldanex.demo\nappname=PeldanexDemo\nDeviceSerialNumber=" + serial + "\n");
		Result result = Processes.run(folder, Processes.adb(folder, devices), Processes.java("test.suites.DeviceLoadRun"));
		String json = FileUtils.readFileToString(new File(folder, "DeviceLoadReadings.json"), "UTF-8");
		return new Object[] { result.output, new JSONObject(json.substring(json.indexOf('{'))) };
	}

	@Test
	public void withSeveralDevicesTheSerialComesFromTheSettings() throws Exception {
		Object[] run = run("R58M123", DEVICES);
		JSONObject readings = (JSONObject) run[1];
		assertTrue(((String) run[0]).contains("More than 1 android device detected"), (String) run[0]);
		assertEquals(readings.getJSONArray("CPUUsage").getInt(0), 7);
		assertEquals(readings.getJSONArray("MaxRAMUsage").getInt(0), 20);
		assertEquals(readings.getJSONArray("MemoryUsage").getInt(0), 20);
		assertEquals(readings.getJSONArray("Time").getString(0), "checkout");
	}

	@Test
	public void aSerialThatDoesNotAnswerOrNoDeviceEndsTheAnalysis() throws Exception {
		JSONObject absent = (JSONObject) run("ZZ999", DEVICES)[1];
		assertTrue(absent.getString("ErrorMessage").contains("Device mentioned in the properties file could not be detected"));
		assertEquals(absent.getJSONArray("CPUUsage").length(), 0);
		JSONObject none = (JSONObject) run("emulator-5554", "{}")[1];
		assertTrue(none.getString("ErrorMessage").contains("A connected android device could not be detected"));
	}
}
