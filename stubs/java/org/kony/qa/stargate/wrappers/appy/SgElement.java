/*
 * Stand-in for org.kony.qa.stargate.wrappers.appy.SgElement, which no registry serves. It wraps a
 * WebElement of the Appium session; gestures are computed from the element's bounds and sent as
 * touch actions.
 */
package org.kony.qa.stargate.wrappers.appy;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.kony.qa.stargate.logger.SgLog;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.Point;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.ScreenOrientation;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebElement;

public class SgElement implements WebElement {

	private static final int MAX_SCROLLS = 3;

	private WebElement element;
	private AppiumDriver driver;

	// crop rectangle of the last getDimensions call, in screenshot pixels
	private int cropX, cropY, cropWidth, cropHeight;

	public SgElement(WebElement element, AppiumDriver driver) {
		this.element = element;
		this.driver = driver;
	}

	private static By by(String type, String locator) throws StargateException {
		if (type.equalsIgnoreCase("id"))
			return By.id(locator);
		if (type.equalsIgnoreCase("name"))
			return By.name(locator);
		if (type.equalsIgnoreCase("class"))
			return By.className(locator);
		if (type.equalsIgnoreCase("xpath"))
			return By.xpath(locator);
		throw new StargateException("Unknown locator type: " + type);
	}

	public static List<SgElement> getSgElements(String type, String locator) throws Exception {
		AppiumDriver appy = Driver.getInstance().getAppy();
		List<SgElement> elements = new ArrayList<SgElement>();
		for (Object found : appy.findElements(by(type, locator)))
			elements.add(new SgElement((WebElement) found, appy));
		return elements;
	}

	public static SgElement getSgElement(String type, String locator) throws Exception {
		return getSgElement(type, locator, true);
	}

	/**
	 * When the element is absent and scrolling is allowed, the screen is scrolled towards the top
	 * and searched again, a few times.
	 */
	public static SgElement getSgElement(String type, String locator, boolean allowScrollingUpward) throws Exception {
		List<SgElement> found = getSgElements(type, locator);
		for (int i = 0; found.isEmpty() && allowScrollingUpward && i < MAX_SCROLLS; i++) {
			Gestures.swipeDown();
			found = getSgElements(type, locator);
		}
		if (found.isEmpty())
			throw new StargateException("No element with " + type + " '" + locator + "'");
		return found.get(0);
	}

	public static SgElement getSgElement(String type, String locator, int index) throws Exception {
		return getSgElements(type, locator).get(index);
	}

	public static boolean isElementVisible(String type, String locator) throws Exception {
		List<SgElement> found = getSgElements(type, locator);
		return !found.isEmpty() && found.get(0).isElementVisible();
	}

	public String getId() {
		return ((RemoteWebElement) element).getId();
	}

	public void setValue(String value) {
		if (element instanceof MobileElement) {
			((MobileElement) element).setValue(value);
		} else {
			element.clear();
			element.sendKeys(value);
		}
	}

	public boolean isChecked() {
		return "true".equalsIgnoreCase(element.getAttribute("checked"));
	}

	public Point getCenter() {
		Rectangle r = getRect();
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	private Dimension screen() {
		return driver.manage().window().getSize();
	}

	/**
	 * Displayed and at least partly inside the window.
	 */
	public boolean isElementVisible() {
		Rectangle r = getRect();
		Dimension s = screen();
		return isDisplayed() && r.x < s.width && r.y < s.height && r.x + r.width > 0 && r.y + r.height > 0;
	}

	/**
	 * Displayed and wholly inside the window.
	 */
	public boolean isCompleteElementVisible() {
		Rectangle r = getRect();
		Dimension s = screen();
		return isDisplayed() && r.x >= 0 && r.y >= 0 && r.x + r.width <= s.width && r.y + r.height <= s.height;
	}

	public List<WebElement> findElementsByXPath(String xpath) {
		return element.findElements(By.xpath(xpath));
	}

	public List<WebElement> findElementsByClassName(String className) {
		return element.findElements(By.className(className));
	}

	public WebElement findElementByName(String name) {
		return element.findElement(By.name(name));
	}

	public void swipeTop() throws Exception {
		swipeTop(50);
	}

	public void swipeTop(int percentHeight) throws Exception {
		swipeTop(percentHeight, true);
	}

	/**
	 * Drags upward by the percentage of the element's height. A scrollable element is swiped
	 * inside its own bounds, any other along its column of the whole screen.
	 */
	public void swipeTop(int percentHeight, boolean isScrollable) throws Exception {
		verticalSwipe(percentHeight, isScrollable, -1);
	}

	public void swipeBottom() throws Exception {
		swipeBottom(50);
	}

	public void swipeBottom(int percentHeight) throws Exception {
		swipeBottom(percentHeight, true);
	}

	public void swipeBottom(int percentHeight, boolean isScrollable) throws Exception {
		verticalSwipe(percentHeight, isScrollable, 1);
	}

	private void verticalSwipe(int percentHeight, boolean isScrollable, int direction) {
		Rectangle r = getRect();
		int distance = percentHeight * r.height / 100;
		int middle = isScrollable ? r.y + r.height / 2 : screen().height / 2;
		int x = r.x + r.width / 2;
		driver.swipe(x, middle - direction * distance / 2, x, middle + direction * distance / 2, Gestures.SWIPE_MILLIS);
	}

	public void swipeLeft(int percentWidth, boolean isScrollable) throws Exception {
		horizontalSwipe(percentWidth, isScrollable, -1);
	}

	public void swipeRight(int percentWidth, boolean isScrollable) throws Exception {
		horizontalSwipe(percentWidth, isScrollable, 1);
	}

	private void horizontalSwipe(int percentWidth, boolean isScrollable, int direction) {
		Rectangle r = getRect();
		int distance = percentWidth * r.width / 100;
		int middle = isScrollable ? r.x + r.width / 2 : screen().width / 2;
		int y = r.y + r.height / 2;
		driver.swipe(middle - direction * distance / 2, y, middle + direction * distance / 2, y, Gestures.SWIPE_MILLIS);
	}

	/**
	 * Drags the thumb from the slider's left end to the right by the percentage of its width.
	 */
	public void swipeRightSlider(int percentWidth) throws Exception {
		Rectangle r = getRect();
		int y = r.y + r.height / 2;
		driver.swipe(r.x + 1, y, r.x + 1 + percentWidth * r.width / 100, y, Gestures.SWIPE_MILLIS);
	}

	public void swipeLeftSlider(int percentWidth) throws Exception {
		Rectangle r = getRect();
		int y = r.y + r.height / 2;
		int right = r.x + r.width - 1;
		driver.swipe(right, y, right - percentWidth * r.width / 100, y, Gestures.SWIPE_MILLIS);
	}

	/**
	 * A web view on Android takes a tap at the centre where a click is not delivered.
	 */
	public void tapForSPAAndroid() throws Exception {
		Point c = getCenter();
		new TouchAction(driver).tap(c.x, c.y).perform();
	}

	public void press() throws Exception {
		new TouchAction(driver).longPress(element).release().perform();
	}

	public void clickAtLeftTopCorner() throws Exception {
		new TouchAction(driver).tap(element, 1, 1).perform();
	}

	/**
	 * Two taps at the offset x, y inside the element.
	 */
	public void doubleTap(int x, int y) throws Exception {
		new TouchAction(driver).tap(element, x, y).waitAction(100).tap(element, x, y).perform();
	}

	/**
	 * Scrolls the screen towards the element until it is visible.
	 */
	public void scrollTo() throws Exception {
		for (int i = 0; i < 10 && !isElementVisible(); i++) {
			if (getRect().y < 0)
				Gestures.swipeDown();
			else
				Gestures.swipeUp();
		}
	}

	public void tryKeepAtCenter() throws Exception {
		tryKeepAtCenter(true, true, false);
	}

	public void tryKeepAtCenter(boolean forced) throws Exception {
		tryKeepAtCenter(true, true, forced);
	}

	public void tryKeepAtCenter(boolean isHorizontal, boolean isVertical) throws Exception {
		tryKeepAtCenter(isHorizontal, isVertical, false);
	}

	/**
	 * Drags the element's centre onto the screen's centre on the asked axes until it lies within a
	 * tenth of the screen of it; forced drags at least once.
	 */
	public void tryKeepAtCenter(boolean isHorizontal, boolean isVertical, boolean forced) throws Exception {
		Dimension s = screen();
		for (int attempt = 0; attempt < MAX_SCROLLS; attempt++) {
			Point c = getCenter();
			int dx = isHorizontal ? s.width / 2 - c.x : 0;
			int dy = isVertical ? s.height / 2 - c.y : 0;
			boolean near = Math.abs(dx) <= s.width / 10 && Math.abs(dy) <= s.height / 10;
			if (near && !(forced && attempt == 0))
				return;
			driver.swipe(c.x, c.y, c.x + dx, c.y + dy, Gestures.SWIPE_MILLIS);
		}
	}

	public void tryMoveToTop(int scrollSpeed) throws Exception {
		Point c = getCenter();
		driver.swipe(c.x, c.y, c.x, screen().height / 10, scrollSpeed);
	}

	public void tryMoveToBottom(int scrollSpeed) throws Exception {
		Point c = getCenter();
		driver.swipe(c.x, c.y, c.x, screen().height * 9 / 10, scrollSpeed);
	}

	public void takeScreenshotAndCompare(String imageName) throws Exception {
		compareWithBaseline(imageName, driver.getOrientation());
	}

	public void takeScreenshotAndCompare(String imageName, boolean isComparisonInBothOrientations) throws Exception {
		if (!isComparisonInBothOrientations) {
			takeScreenshotAndCompare(imageName);
			return;
		}
		ScreenOrientation start = driver.getOrientation();
		try {
			compareWithBaseline(imageName, ScreenOrientation.PORTRAIT);
			compareWithBaseline(imageName, ScreenOrientation.LANDSCAPE);
		} finally {
			driver.rotate(start);
		}
	}

	public void takeScreenshotAndCompare(String imageName, String orientation) throws Exception {
		compareWithBaseline(imageName, ScreenOrientation.valueOf(orientation.toUpperCase()));
	}

	/**
	 * The element is cut out of the device screenshot and compared with the baseline image of that
	 * name and orientation; the first run stores the baseline.
	 */
	private void compareWithBaseline(String imageName, ScreenOrientation orientation) throws Exception {
		if (driver.getOrientation() != orientation)
			driver.rotate(orientation);
		BufferedImage screenshot = ImageIO.read(new ByteArrayInputStream(driver.getScreenshotAs(OutputType.BYTES)));
		Dimension resolution = screen();
		getDimensions(orientation.value(), imageName, getLocation(), getSize(), resolution.width, resolution.height,
				screenshot.getWidth(), screenshot.getHeight());
		BufferedImage actual = screenshot.getSubimage(cropX, cropY, cropWidth, cropHeight);

		File baseline = new File("baselineImages" + File.separator + orientation.value() + File.separator + imageName + ".png");
		if (!baseline.exists()) {
			baseline.getParentFile().mkdirs();
			ImageIO.write(actual, "png", baseline);
			SgLog.info("Baseline stored: " + baseline.getPath());
			return;
		}
		BufferedImage expected = ImageIO.read(baseline);
		boolean same = expected.getWidth() == actual.getWidth() && expected.getHeight() == actual.getHeight();
		for (int x = 0; same && x < actual.getWidth(); x++)
			for (int y = 0; same && y < actual.getHeight(); y++)
				same = expected.getRGB(x, y) == actual.getRGB(x, y);
		if (!same)
			throw new StargateException("Element image differs from the baseline " + baseline.getPath());
		SgLog.info("Element image matches the baseline " + baseline.getPath());
	}

	/**
	 * Scales the element's rectangle from the device resolution to the screenshot's size in that
	 * orientation, kept inside the image, for the comparison that follows.
	 */
	public void getDimensions(String Orientation, String imageName, Point location, Dimension size,
			int resolutionWidth, int resolutionHeight, int imageWidth, int imageHeight) throws Exception {
		boolean landscape = Orientation.equalsIgnoreCase(ScreenOrientation.LANDSCAPE.value());
		if (landscape != (resolutionWidth > resolutionHeight)) {
			int swap = resolutionWidth;
			resolutionWidth = resolutionHeight;
			resolutionHeight = swap;
		}
		double scaleX = (double) imageWidth / resolutionWidth;
		double scaleY = (double) imageHeight / resolutionHeight;
		cropX = Math.min(Math.max((int) Math.round(location.x * scaleX), 0), imageWidth - 1);
		cropY = Math.min(Math.max((int) Math.round(location.y * scaleY), 0), imageHeight - 1);
		cropWidth = Math.max(Math.min((int) Math.round(size.width * scaleX), imageWidth - cropX), 1);
		cropHeight = Math.max(Math.min((int) Math.round(size.height * scaleY), imageHeight - cropY), 1);
		SgLog.verbose(imageName + " " + Orientation + " crop: " + cropX + "," + cropY + " " + cropWidth + "x" + cropHeight);
	}

	/**
	 * The field must show the password masked: as many characters, not the plain text.
	 */
	public void verifyPassword(String passwordText) throws Exception {
		String shown = getText();
		if (shown == null || shown.length() != passwordText.length() || shown.equals(passwordText))
			throw new StargateException("Password is not shown masked: '" + shown + "'");
	}

	@Override
	public void click() {
		element.click();
	}

	@Override
	public void submit() {
		element.submit();
	}

	@Override
	public void sendKeys(CharSequence... keysToSend) {
		element.sendKeys(keysToSend);
	}

	@Override
	public void clear() {
		element.clear();
	}

	@Override
	public String getTagName() {
		return element.getTagName();
	}

	@Override
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	@Override
	public boolean isSelected() {
		return element.isSelected();
	}

	@Override
	public boolean isEnabled() {
		return element.isEnabled();
	}

	@Override
	public String getText() {
		return element.getText();
	}

	@Override
	public List<WebElement> findElements(By by) {
		return element.findElements(by);
	}

	@Override
	public WebElement findElement(By by) {
		return element.findElement(by);
	}

	@Override
	public boolean isDisplayed() {
		return element.isDisplayed();
	}

	@Override
	public Point getLocation() {
		return element.getLocation();
	}

	@Override
	public Dimension getSize() {
		return element.getSize();
	}

	@Override
	public Rectangle getRect() {
		Point p = element.getLocation();
		Dimension d = element.getSize();
		return new Rectangle(p, d);
	}

	@Override
	public String getCssValue(String propertyName) {
		return element.getCssValue(propertyName);
	}

	@Override
	public <X> X getScreenshotAs(OutputType<X> target) throws WebDriverException {
		return element.getScreenshotAs(target);
	}
}
