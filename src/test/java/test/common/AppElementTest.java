/*
 * Exercises AppElement on the form screen that OnFormScreen sets up: typing, swipes and taps,
 * scrolling, visibility, lists and children, and waits. Each step is checked either through the
 * exact text Device logs or through the widget state that AppElement reports. The expected
 * coordinates are the ones the logged gestures show for this screen.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;
import static test.support.Device.ID;

import org.testng.annotations.Test;

import test.support.Device;
import test.support.OnFormScreen;

public class AppElementTest extends OnFormScreen {

	private static final String LOGIN = "android.widget.Button#" + ID + "login 'Log in'";
	private static final String REMEMBER = "android.widget.CheckBox#" + ID + "remember 'Remember me'";

	/**
	 * Copies are joined with newlines and no trailing one, matching how the log reads back.
	 */
	private static String times(int count, String line) {
		return String.join("\n", java.util.Collections.nCopies(count, line));
	}

	@Test
	public void typingReplacesTheTextAndHidesTheKeyboard() throws Exception {
		AppElement user = new AppElement(ID + "user");
		user.type("ann");
		assertEquals(user.getText(), "ann");
		String user_ = "android.widget.EditText#" + ID + "user";
		// type clears the field, hides the keyboard, clicks, types and hides the keyboard again.
		assertEquals(Device.log(), "cleared " + user_ + "\nkeyboard hidden\nclick " + user_ + "\ntyped into " + user_
				+ " 'ann'\nkeyboard hidden");

		AppElement search = new AppElement(ID + "search");
		search.typeAndClickSearch("shoes");
		assertEquals(search.getText(), "shoes");
		String search_ = "android.widget.EditText#" + ID + "search", root = "android.widget.FrameLayout#" + ID + "root";
		// typeAndClickSearch only clears and types, then taps the search key on the root frame.
		assertEquals(Device.log(), "cleared " + search_ + "\ntyped into " + search_ + " 'shoes'\ntap at 993,1824 on " + root + "\nclick " + root);
	}

	@Test
	public void swipesAndTapsThatAppElementDecides() throws Exception {
		AppElement login = new AppElement(ID + "login");
		login.swipeLeft();
		login.swipeRight(10);
		AppElement.swipeTop();
		AppElement.swipeBottom();
		AppElement.clickOnPoint(100, 600);
		// swipeLeft runs from 865 to 215 on row 750 and swipeRight(10) from 490 to 590; swipeTop
		// drags down from 480 to 1440 at x 540 and swipeBottom the reverse. The tap at 100,600 is
		// credited to the remember checkbox.
		assertEquals(Device.log(), "swipe from 865,750 to 215,750\nswipe from 490,750 to 590,750\n"
				+ "swipe from 540,480 to 540,1440\nswipe from 540,1440 to 540,480\ntap at 100,600 on " + REMEMBER + "\nclick " + REMEMBER);
	}

	@Test
	public void scrollingStopsWhenVisibleOrAfterTenSwipes() throws Exception {
		AppElement login = new AppElement(ID + "login");
		AppElement.scrollUntilVisible("Log in");
		// Log in is already visible, so nothing is swiped.
		assertEquals(Device.log(), "");

		login.scrollUntilVisibleByID(ID + "tip");
		AppElement.scrollScreenUntilVisibleByID(ID + "absent");
		// Neither id ever appears: the element scroll swipes 50 pixels upward ten times and the
		// screen scroll ten times from 480 to 1440, then both stop without throwing.
		assertEquals(Device.log(), times(10, "swipe from 540,775 to 540,725") + "\n" + times(10, "swipe from 540,480 to 540,1440"));
	}

	@Test
	public void visibilityOfTheWidgets() throws Exception {
		AppElement login = new AppElement(ID + "login");
		AppElement footer = new AppElement(ID + "footer");
		assertTrue(login.isElementVisible() && login.isCompleteElementVisible());
		assertTrue(footer.isElementVisible());
		// The footer is partly visible, so only the complete check fails.
		assertFalse(footer.isCompleteElementVisible());
		// False for terms as well as for an id the screen lacks.
		assertFalse(AppElement.isElementVisible("id", ID + "terms"));
		assertFalse(AppElement.isElementVisible("id", ID + "absent"));
	}

	@Test
	public void listsAndChildren() throws Exception {
		// Matches come back in screen order, so index 1 is Pears; the screen holds five TextViews.
		assertEquals(AppElement.getAppElements(ID + "item").get(1).getText(), "Pears");
		assertEquals(AppElement.getElementlistByClassName("android.widget.TextView").size(), 5);
		AppElement items = new AppElement(ID + "items");
		assertEquals(items.getChildElementsByClassName("android.widget.TextView").get(0).getText(), "Apples");
		assertTrue(items.hasChildElementsById(ID + "item"));
		assertEquals(items.getChildElementsById(ID + "icon").size(), 1);
		assertFalse(items.hasChildElementsByClassName("android.widget.Button"));
		assertEquals(new AppElement(ID + "item", 1).getText(), "Pears");
		// The index picks among matches; index 2 finds no item, and getText then throws
		// NullPointerException.
		expectThrows(NullPointerException.class, () -> new AppElement(ID + "item", 2).getText());
	}

	@Test
	public void waitsForEnabledWidgetsAndNames() throws Exception {
		assertTrue(AppElement.waitForEnable(ID + "login"));
		// The one-argument wait succeeds for login; later is not enabled within the wait of 1, so
		// it returns false.
		assertFalse(AppElement.waitForEnable(ID + "later", 1));

		assertTrue(AppElement.clickByName("loginButton"));
		assertEquals(Device.log(), "click " + LOGIN);
		// A name that is not found returns false and logs no click.
		assertFalse(AppElement.clickByName("Sign up"));
		assertEquals(Device.log(), "");
	}
}
