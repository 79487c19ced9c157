/*
 * Stand-in for org.kony.qa.stargate.wrappers.appy.Wait, which no registry serves.
 */
package org.kony.qa.stargate.wrappers.appy;

import org.openqa.selenium.WebDriverException;

public class Wait {

	private static final int DEFAULT_SECONDS = 30;

	public static boolean waitForEnable(String type, String locator) throws Exception {
		return waitForEnable(type, locator, DEFAULT_SECONDS);
	}

	/**
	 * Polls every half second until an element found by the locator is enabled.
	 */
	public static boolean waitForEnable(String type, String locator, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			try {
				for (SgElement element : SgElement.getSgElements(type, locator))
					if (element.isEnabled())
						return true;
			} catch (WebDriverException e) {
				// the screen changed while looking; look again
			}
			if (System.currentTimeMillis() >= end)
				return false;
			Thread.sleep(500);
		}
	}
}
