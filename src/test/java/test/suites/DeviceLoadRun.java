package test.suites;

import test.deviceload.DeviceLoadStatistics;

/**
 * The device load of the tests named in the arguments (default: checkout), sampled as AppBaseTest
 * does it, with the sampling paused for 4 s and resumed between two tests; run by
 * DeviceLoadStatisticsTest in its own JVM.
 */
public class DeviceLoadRun {

	public static void main(String[] args) throws Exception {
		// Set before the scanner starts.
		DeviceLoadStatistics.isAndroid = true;
		DeviceLoadStatistics.initializeDeviceLoadScanner(1);
		// Runs at least one pass, so with no arguments checkout is still sampled.
		for (int i = 0; i < Math.max(args.length, 1); i++) {
			if (i > 0) {
				// Between two tests the sampling is paused over a 4 s gap, as AppBaseTest does.
				DeviceLoadStatistics.pauseThread();
				Thread.sleep(4000);
				DeviceLoadStatistics.resumeThread();
			}
			DeviceLoadStatistics.performDeviceLoadAnalysis(args.length > 0 ? args[i] : "checkout");
			Thread.sleep(4000);
		}
		// The END marker closes the readings of the last test before the sampling stops and the
		// file is written.
		DeviceLoadStatistics.performDeviceLoadAnalysis("**END**");
		DeviceLoadStatistics.pauseThread();
		DeviceLoadStatistics.writeDeviceLoadReadingsToFile();
	}
}
