/*
 * Stand-in for org.kony.qa.stargate.wrappers.appy.SgCapabilities, which no registry serves.
 * It builds the desired capabilities for the platform named by mobileOS in sgconfig.properties.
 */
package org.kony.qa.stargate.wrappers.appy;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.logger.SgLog;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SgCapabilities {

	private DesiredCapabilities capabilities = new DesiredCapabilities();
	private String mobileOS;
	private boolean force;

	public SgCapabilities(String appName, String appPackage, String appActivity, String bundleId, String noReset) {
		SgConfig config = SgConfig.getInstance();
		mobileOS = config.getKeyValue("mobileOS", "Android");
		force = config.getForce();
		boolean keepApp = config.getNoReset() || Boolean.parseBoolean(noReset);
		String serial = config.getKeyValue("DeviceSerialNumber", null);

		capabilities.setCapability("platformName", mobileOS);
		capabilities.setCapability("deviceName", config.getKeyValue("deviceName", serial));
		if (serial != null)
			capabilities.setCapability("udid", serial);
		if (appName != null) {
			// A relative app path is resolved here, as the server may run in another folder.
			File app = new File(appName);
			capabilities.setCapability("app", app.exists() ? app.getAbsolutePath() : appName);
		}
		if (isIOS()) {
			capabilities.setCapability("bundleId", bundleId);
		} else {
			capabilities.setCapability("appPackage", appPackage);
			capabilities.setCapability("appActivity", appActivity);
		}
		capabilities.setCapability("noReset", keepApp);
	}

	public DesiredCapabilities getDesiredCapabilities() {
		return capabilities;
	}

	boolean isForce() {
		return force;
	}

	/**
	 * Once the session exists: finds return at once (Wait does the polling) and the device is logged.
	 */
	public void initPostDriver() throws Exception {
		Driver driver = Driver.getInstance();
		driver.getAppy().manage().timeouts().implicitlyWait(0, TimeUnit.SECONDS);
		SgLog.info("Session " + driver.getAppy().getSessionId() + " on device "
				+ driver.getAppy().getCapabilities().getCapability("deviceName"));
	}

	public boolean isDesktop() {
		return mobileOS.equalsIgnoreCase("Desktop");
	}

	public boolean isIOS() {
		return mobileOS.equalsIgnoreCase("iOS");
	}

	public static boolean amIOnBrowser() throws Exception {
		Object browser = Driver.getInstance().sgCapabilities.getDesiredCapabilities().getCapability("browserName");
		return browser != null && !browser.toString().isEmpty();
	}

	public static boolean amIiOS() throws Exception {
		return Driver.getInstance().sgCapabilities.isIOS();
	}

	public static boolean amIAndroid() throws Exception {
		return Driver.getInstance().sgCapabilities.mobileOS.equalsIgnoreCase("Android");
	}
}
