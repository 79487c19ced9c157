/*
 * Stand-in for org.kony.qa.stargate.wrappers.appy.Gestures, which no registry serves. Screen-wide
 * gestures sent as touch actions.
 */
package org.kony.qa.stargate.wrappers.appy;

import io.appium.java_client.AppiumDriver;

import org.openqa.selenium.Dimension;

public class Gestures {

	static final int SWIPE_MILLIS = 500;

	/**
	 * Drags from a quarter to three quarters of the screen height, scrolling towards the top.
	 */
	public static void swipeDown() throws Exception {
		verticalSwipe(25, 75);
	}

	public static void swipeUp() throws Exception {
		verticalSwipe(75, 25);
	}

	private static void verticalSwipe(int fromPercent, int toPercent) throws Exception {
		AppiumDriver appy = Driver.getInstance().getAppy();
		Dimension screen = appy.manage().window().getSize();
		int x = screen.width / 2;
		appy.swipe(x, screen.height * fromPercent / 100, x, screen.height * toPercent / 100, SWIPE_MILLIS);
	}

	public static void clickByName(String name) throws Exception {
		SgElement.getSgElement("name", name, false).click();
	}
}
