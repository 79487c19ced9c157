package test.suites;

import test.deviceload.DeviceLoadStatistics;

/**
 * One test's device load sampled as AppBaseTest does it, run by DeviceLoadStatisticsTest in its
 * own JVM.
 */
public class DeviceLoadRun {

	public static void main(String[] args) throws Exception {
		DeviceLoadStatistics.isAndroid = true;
		DeviceLoadStatistics.initializeDeviceLoadScanner(1);
		DeviceLoadStatistics.performDeviceLoadAnalysis("checkout");
		Thread.sleep(4000);
		DeviceLoadStatistics.performDeviceLoadAnalysis("**END**");
		DeviceLoadStatistics.pauseThread();
		DeviceLoadStatistics.writeDeviceLoadReadingsToFile();
	}
}
