package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;
import static test.support.Device.ID;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.testng.annotations.Test;

import test.support.Device;
import test.support.OnFormScreen;

public class AppElementTest extends OnFormScreen {

	private static final String LOGIN = "android.widget.Button#" + ID + "login 'Log in'";
	private static final String REMEMBER = "android.widget.CheckBox#" + ID + "remember 'Remember me'";

	private static String times(int count, String line) {
		return String.join("\n", java.util.Collections.nCopies(count, line));
	}

	@Test
	public void typingReplacesTheTextAndHidesTheKeyboard() throws Exception {
		AppElement user = new AppElement(ID + "user");
		user.type("ann");
		assertEquals(user.getText(), "ann");
		String user_ = "android.widget.EditText#" + ID + "user";
		assertEquals(Device.log(), "cleared " + user_ + "\nkeyboard hidden\nclick " + user_ + "\ntyped into " + user_
				+ " 'ann'\nkeyboard hidden");

		user.typeAndClickNext("bob");
		assertEquals(user.getText(), "bob");
		user.typeAndClickPrevious("cy");
		assertEquals(user.getText(), "cy");
		user.setValue("dee");
		assertEquals(user.getText(), "dee");

		AppElement search = new AppElement(ID + "search");
		Device.log();
		search.typeAndClickSearch("shoes");
		assertEquals(search.getText(), "shoes");
		String search_ = "android.widget.EditText#" + ID + "search", root = "android.widget.FrameLayout#" + ID + "root";
		assertEquals(Device.log(), "cleared " + search_ + "\ntyped into " + search_ + " 'shoes'\ntap at 993,1824 on " + root + "\nclick " + root);
	}

	@Test
	public void swipesAreComputedFromTheElementAndTheScreen() throws Exception {
		AppElement login = new AppElement(ID + "login");
		login.swipeUp();
		login.swipeDown(20, false);
		login.swipeLeft();
		login.swipeRight(10);
		AppElement.swipeTop();
		AppElement.swipeBottom();
		AppElement volume = new AppElement(ID + "volume");
		volume.swipeRightSlider(50);
		volume.swipeLeftSlider(30);
		login.tryMoveToTop(300);
		login.tryMoveToBottom(300);
		assertEquals(Device.log(), "swipe from 540,775 to 540,725\nswipe from 540,950 to 540,970\nswipe from 865,750 to 215,750\n"
				+ "swipe from 490,750 to 590,750\nswipe from 540,480 to 540,1440\nswipe from 540,1440 to 540,480\n"
				+ "swipe from 41,980 to 541,980\nswipe from 1039,980 to 739,980\n"
				+ "swipe from 540,750 to 540,192\nswipe from 540,750 to 540,1728");
	}

	@Test
	public void tapsAndPressesReachTheWidgetUnderThem() throws Exception {
		AppElement login = new AppElement(ID + "login");
		login.tapForSPAAndroid();
		login.press();
		login.doubleTap(10, 20);
		login.clickAtLeftTopCorner();
		AppElement.clickOnPoint(100, 600);
		assertEquals(Device.log(), "tap at 540,750 on " + LOGIN + "\nclick " + LOGIN + "\nlong press at 540,750 on " + LOGIN + "\n"
				+ times(2, "tap at 50,720 on " + LOGIN + "\nclick " + LOGIN) + "\ntap at 41,701 on " + LOGIN + "\nclick " + LOGIN
				+ "\ntap at 100,600 on " + REMEMBER + "\nclick " + REMEMBER);
	}

	@Test
	public void scrollingAndCentringStopWhenThereIsNothingToDo() throws Exception {
		AppElement login = new AppElement(ID + "login");
		login.tryKeepAtCenter(true, false);
		AppElement.scrollUntilVisible("Log in");
		assertEquals(Device.log(), "");

		login.tryKeepAtCenter();
		login.tryKeepAtCenter(true, false, true);
		new AppElement(ID + "terms").scrollTo();
		assertEquals(Device.log(), times(3, "swipe from 540,750 to 540,960") + "\nswipe from 540,750 to 540,750\n"
				+ times(10, "swipe from 540,1440 to 540,480"));

		login.scrollUntilVisibleByID(ID + "tip");
		AppElement.scrollScreenUntilVisibleByID(ID + "absent");
		assertEquals(Device.log(), times(10, "swipe from 540,775 to 540,725") + "\n" + times(10, "swipe from 540,480 to 540,1440"));
	}

	@Test
	public void stateOfTheWidgets() throws Exception {
		AppElement login = new AppElement(ID + "login");
		AppElement footer = new AppElement(ID + "footer");
		assertTrue(login.isElementVisible() && login.isCompleteElementVisible() && login.isEnabled());
		assertTrue(footer.isElementVisible());
		assertFalse(footer.isCompleteElementVisible());
		assertFalse(AppElement.isElementVisible("id", ID + "terms"));
		assertFalse(AppElement.isElementVisible("id", ID + "absent"));
		assertFalse(new AppElement(ID + "tip").isDisplayed());
		assertFalse(new AppElement("id", ID + "later").isEnabled());
		assertTrue(new AppElement(ID + "remember").isChecked());
		assertFalse(login.isChecked());
		assertEquals(login.getText(), "Log in");
		assertEquals(login.getAttribute("name"), "loginButton");
		assertEquals(login.getSize(), new Dimension(1000, 100));
		assertEquals(login.getLocation(), new Point(40, 700));
		assertEquals(login.getCenter(), new Point(540, 750));
	}

	@Test
	public void listsAndChildren() throws Exception {
		assertEquals(AppElement.getAppElements(ID + "item").get(1).getText(), "Pears");
		assertEquals(AppElement.getElementlistByClassName("android.widget.TextView").size(), 5);
		AppElement items = new AppElement(ID + "items");
		assertEquals(items.getChildElementsByClassName("android.widget.TextView").get(0).getText(), "Apples");
		assertTrue(items.hasChildElementsById(ID + "item"));
		assertEquals(items.getChildElementsById(ID + "icon").size(), 1);
		assertFalse(items.hasChildElementsByClassName("android.widget.Button"));
		assertEquals(new AppElement(ID + "item", 1).getText(), "Pears");
		expectThrows(NullPointerException.class, () -> new AppElement(ID + "item", 2).getText());
	}

	@Test
	public void waitsForEnabledWidgetsAndNames() throws Exception {
		assertTrue(AppElement.waitForEnable(ID + "login"));
		assertTrue(AppElement.waitForEnable("name", "Log in"));
		assertFalse(AppElement.waitForEnable(ID + "later", 1));
		assertFalse(AppElement.waitForEnable("id", ID + "absent", 1));
		assertTrue(AppElement.waitForName("loginButton"));
		assertFalse(AppElement.waitForName("Sign up", 1));

		assertTrue(AppElement.clickByName("loginButton"));
		assertEquals(Device.log(), "click " + LOGIN);
		assertFalse(AppElement.clickByName("Sign up"));
		assertEquals(Device.log(), "");
	}
}
