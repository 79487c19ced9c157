package test.support;

import java.util.ArrayList;
import java.util.List;

import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.openqa.selenium.logging.LogEntry;

/**
 * Opens sessions on the device stand-in, started once for the tests, and reads its log.
 */
public class Device {

	public static final String ID = "com.peldanex.demo:id/";

	/**
	 * The device server starts once per JVM; later calls to open only start a new session.
	 */
	private static boolean started;

	/**
	 * A new session whose app is the screen file; it replaces the one before.
	 */
	public static void open(String screenFile) throws Exception {
		if (!started) {
			int port = Processes.freePort();
			Processes.start(port, null, "node", Processes.path("stubs/device/main.js"), "--port", String.valueOf(port),
					"--address", "127.0.0.1");
			SgConfig.getInstance().setUrl("http://127.0.0.1:" + port + "/wd/hub");
			SgConfig.getInstance().setForce(true);
			started = true;
		}
		// Every session uses the demo package and activity; only the screen file changes.
		SgCapabilities capabilities = new SgCapabilities(screenFile, "com.peldanex.demo", ".MainActivity", null, "false");
		Driver.init(capabilities);
		capabilities.initPostDriver();
	}

	/**
	 * What the device logged since the last call, one line per entry.
	 */
	public static String log() throws Exception {
		List<String> lines = new ArrayList<String>();
		for (LogEntry entry : Driver.getInstance().getAppy().manage().logs().get("logcat"))
			lines.add(entry.getMessage());
		// Joined without a trailing newline, so an empty log answers an empty string.
		return String.join("\n", lines);
	}
}
