/*
 * Stand-in for org.kony.qa.stargate.wrappers.appy.Driver, which no registry serves. It holds the
 * current Appium session, opened at the URL in SgConfig.
 */
package org.kony.qa.stargate.wrappers.appy;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.URL;

import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.logger.SgLog;
import org.openqa.selenium.WebElement;

public class Driver {

	private static Driver current;

	public SgCapabilities sgCapabilities;
	private AppiumDriver appy;

	public static Driver getInstance() throws StargateException {
		if (current == null)
			throw new StargateException("No driver exists yet; Driver.init must run first");
		return current;
	}

	public static void init(SgCapabilities capabilities) throws Exception {
		if (current != null && capabilities.isForce() && current.appy != null) {
			SgLog.info("Replacing session " + current.appy.getSessionId());
			current.appy.quit();
		}
		Driver driver = new Driver();
		driver.sgCapabilities = capabilities;
		URL url = new URL(SgConfig.getInstance().getUrl());
		if (capabilities.isIOS())
			driver.appy = new IOSDriver<WebElement>(url, capabilities.getDesiredCapabilities());
		else
			driver.appy = new AndroidDriver<WebElement>(url, capabilities.getDesiredCapabilities());
		current = driver;
	}

	public AppiumDriver getAppy() {
		return appy;
	}
}
