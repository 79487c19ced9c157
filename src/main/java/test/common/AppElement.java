/*
 * Wraps one SgElement, found through the shared Driver singleton, and adds typing, swiping,
 * waiting and state checks that behave differently per platform, plus static helpers that act on
 * the whole screen or session. Most constructors wait for the locator to become enabled before
 * looking it up, and every instance method then delegates to the wrapped element. The platform is
 * chosen from SgConfiguration (the mobileOS key, isAndroid, isIOS, isWindowsPhone) or from
 * driver.sgCapabilities.isDesktop(). Typing runs typeWithAction, then clear, then typeText, which
 * finally dismisses the keyboard or presses a toolbar button. getDeviceID keeps the fetched device
 * name in a static field for later calls.
 */
package test.common;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.AndroidKeyCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;
import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.Gestures;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.kony.qa.stargate.wrappers.appy.Wait;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class AppElement {

	/**
	 * Locator strategy name; it starts as "id" and is overwritten only by the constructors that
	 * take a locator type.
	 */
	String locator = "id";
	/**
	 * Target of every instance method; it stays null after the no-argument constructor or a short
	 * match list in the index constructor, so instance calls then throw NullPointerException.
	 */
	SgElement element;
	Driver driver = Driver.getInstance();
	/**
	 * Starts empty and is filled by the first successful getDeviceID call, which returns it from
	 * then on without another HTTP request.
	 */
	private static String deviceID = "";

	
	public AppElement() throws Exception{
	}
	
	public AppElement(String id) throws Exception{
		locator = "id";
		// Waits up to 30 seconds; the boolean result is ignored, so the lookup below still runs
		// after a timeout.
		waitForEnable(id);
		element = SgElement.getSgElement(locator, id, false);
	}
	
	public AppElement(String id, boolean allowScrollingUpward) throws Exception{
		locator = "id";
		waitForEnable(id);
		element = SgElement.getSgElement(locator, id, allowScrollingUpward);
	}
				
	public AppElement(String locatortype, String locator) throws Exception{
		// Looks the element up at once with no enablement wait, and leaves the locator field as it
		// was.
		element = SgElement.getSgElement(locatortype, locator, false);
	}
		
	public AppElement(SgElement element) throws Exception{
		this.element = element;
	}
		
	public AppElement(String id,int index) throws Exception{
		locator = "id";
		// No enablement wait here; all matches are fetched and one is picked by position.
		List<SgElement> elementList = SgElement.getSgElements(locator, id);
		// With 3 matches, index 2 is kept and index 3 leaves element null; a negative index passes
		// this check and makes get throw.
		if(elementList.size() > 0 && elementList.size() > index){
			element = elementList.get(index);
		}else{
			element = null;
		}
	}
	
	/*
	 * Wait till enable with default wait time
	 */
	public AppElement(String locatorType, String locator, boolean allowScrollingUpward) throws Exception{
		this.locator = locatorType;
		// Waiting first lets the lookup below find an element that is ready for input.
		waitForEnable(locatorType, locator);
		element = SgElement.getSgElement(locatorType, locator, allowScrollingUpward);
	}
	
	public AppElement(String locatorType, String locator, int index) throws Exception{
		this.locator = locatorType;
		waitForEnable(locatorType, locator);
		element = SgElement.getSgElement(locatorType, locator, index);
	}
		
	/*
	 * This method does a click to gain focus on the element,
	 * removes whatever text is already present and inputs the new text.
	 */
	public void type(String text){
		System.out.println("####INFO: Typing on element" + element.getId() + "Text: " + text);
		// The "Done" action makes iOS tap the Done button, while other platforms hide the
		// keyboard, followed by a 200 ms pause.
		typeWithAction(text, "Done");
		try{
			Thread.sleep(200);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}

	}
	
	public void typeAndClickNext(String text){
		typeWithAction(text, "Next");
	}

	public void typeAndClickPrevious(String text){
		typeWithAction(text, "Previous");
	}

	
	private void typeWithAction(String text,String action ){
		
		String mobileOS = null;
		try {
			// If the configuration cannot be read, mobileOS stays null and the method below does
			// nothing, so no text is typed and no error reaches the caller.
			mobileOS = SgConfiguration.getInstance().getKeyValue("mobileOS");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		if(mobileOS!=null){
			// Clearing runs before typing, so the new text replaces the old text instead of being
			// appended to it.
			clear(mobileOS);
			typeText(mobileOS, text,action);
		}
	}
	
	private void typeText(String mobileOS, String text,String action){
		
		try{
			// iOS sets the value directly; other platforms click to take focus and then send keys,
			// with 200 ms pauses around each step.
			if(mobileOS.equalsIgnoreCase("iOS"))
				element.setValue(text);
			else{
				Thread.sleep(200);
				element.click();
				Thread.sleep(200);
				element.sendKeys(text);
				Thread.sleep(200);
			}
		}catch(Exception e){
			System.out.println("Unable to type the text: " + text);
			e.printStackTrace();
		}finally{
			try{
				if(mobileOS.equalsIgnoreCase("iOS")){
					if(action.equals("Previous")){
						// The pause comes before the toolbar lookup because the two-argument
						// constructor used here does not wait for enablement.
						Thread.sleep(1000);
						AppElement toolBar = new AppElement("class","UIAToolbar");
						List<AppElement> toolBarButtons = toolBar.getChildElementsByClassName("UIAButton");
						// Previous uses the first toolbar button and Next the second; if the
						// toolbar has fewer buttons, get throws and the catch below prints it.
						if (toolBarButtons.get(0).isEnabled()){
							toolBarButtons.get(0).click();
						}
					}else if(action.equals("Next")){
						Thread.sleep(1000);
						AppElement toolBar = new AppElement("class","UIAToolbar");
						List<AppElement> toolBarButtons = toolBar.getChildElementsByClassName("UIAButton");
						if (toolBarButtons.get(1).isEnabled()){
							toolBarButtons.get(1).click();
						}
					}else{
						// Any action other than Previous or Next taps the element whose id is
						// Done.
						SgElement.getSgElement("id","Done",false).click();
					}
						
				}else{
					// Non-iOS platforms have no toolbar step and only hide the keyboard.
					hideKeyboard();
				}
			}catch(Exception e){
				System.out.println("Type failed to press escape or Done button");
				e.printStackTrace();
			}
		}

	}

	private void clear(String platform){
		
		// On mobile platforms other than iOS, only Android clears and then hides the keyboard
		// whether or not the clear worked; other mobile OS values skip clearing. Desktop and iOS
		// clear without hiding the keyboard.
		if(!driver.sgCapabilities.isDesktop() && !platform.equalsIgnoreCase("iOS")){
			if(platform.equalsIgnoreCase("android")){
				try{
					element.clear();
					Thread.sleep(200);
				}catch(Exception e){
					System.out.println("Unable to do clear on element");
					e.printStackTrace();
				}finally{
					try{
						hideKeyboard();
					}catch(Exception e){
						System.out.println("PressEscape fail inside clear on element");
						e.printStackTrace();
					}
				}
			}
		}else{
			try{
				element.clear();
				Thread.sleep(200);
			}catch(Exception e){
				System.out.println("Unable to do clear on element");
				e.printStackTrace();
			}
		} 
	}

	public void setValue(String value) {
		element.setValue(value);
	}
	
	public static void swipeTop() throws Exception{
		// Android and Windows Phone use the screen-wide gesture; other platforms build a vertical
		// swipe from the size of the Application element.
		if(SgConfiguration.getInstance().isAndroid() || SgConfiguration.getInstance().isWindowsPhone()){
			Gestures.swipeDown();
		}else{
			Dimension resolution = Driver.getInstance().getAppy().findElement(By.className("Application")).getSize();
			int Percent = 20; //User wants to swipe the screen by how much %age ?
			// For a 600 x 1000 screen: heightToSwipe is 200, starty (1000 - 200) / 2 = 400, endy
			// 200 and x stays 300, so the finger moves up by 20% from just above the middle; the
			// same 200 is passed as the duration.
			int heightToSwipe = Percent*resolution.height/100;
			int starty = ((resolution.height - heightToSwipe)/2);
			int endy = starty - heightToSwipe;
			int startx = ((resolution.width)/2);
			int endx = ((resolution.width)/2);
			
			((AppiumDriver)Driver.getInstance().getAppy()).swipe(startx, starty, endx, endy, heightToSwipe);
		}
	}
	
	public static void swipeBottom() throws Exception{
		if(SgConfiguration.getInstance().isAndroid() || SgConfiguration.getInstance().isWindowsPhone()){
			Gestures.swipeUp();
		}else{
			Gestures.swipeDown();
		}
	}
		
	public void swipeUp() throws Exception {
		// The instance swipe methods map Up to the element's swipeTop and Down to its swipeBottom.
		element.swipeTop();
	}
	
	public void swipeUp(int percentHeightToSwipe) throws Exception {
		element.swipeTop(percentHeightToSwipe);
	}

	public void swipeUp(int percentHeightToSwipe, boolean isScrollable) throws Exception {
		element.swipeTop(percentHeightToSwipe, isScrollable);
	}
	
	
	public void swipeDown() throws Exception {
		element.swipeBottom();
	}

	public void swipeDown(int percentHeightToSwipe) throws Exception{
		element.swipeBottom(percentHeightToSwipe);
	}
	
	public void swipeDown(int percentHeightToSwipe, boolean isScrollable) throws Exception {
		element.swipeBottom(percentHeightToSwipe, isScrollable);
	}	
	
	public void swipeLeft() throws Exception{
		// Default distance is 65% of the element width, treated as scrollable.
		swipeLeft(65, true);
	}

	public void swipeLeft(int percentWidthToSwipe) throws Exception{
		swipeLeft(percentWidthToSwipe, true);
	}

	public void swipeLeft(int percentWidthToSwipe, boolean isScrollable) throws Exception{
		// iOS builds a horizontal swipe centred on the element: for width 400 and centre x 300,
		// 65% gives 260, so the swipe runs from x 430 to x 170 at a fixed y over 500 ms. Other
		// platforms delegate to the element.
		if(SgConfiguration.getInstance().isIOS()){
			int widthToSwipe = (percentWidthToSwipe * element.getSize().width) / 100;
			int startx = (element.getCenter().x) + (widthToSwipe/2);
			int endx = (element.getCenter().x) - (widthToSwipe/2);
			int starty = element.getCenter().y;
			int endy = element.getCenter().y;
			
			((AppiumDriver)Driver.getInstance().getAppy()).swipe(startx, starty, endx, endy, 500);
		}else{
			element.swipeLeft(percentWidthToSwipe, isScrollable);
		}
	}

	public void swipeRight() throws Exception{
		swipeRight(65, true);
	}

	public void swipeRight(int percentWidthToSwipe) throws Exception{
		swipeRight(percentWidthToSwipe, true);
	}

	public void swipeRight(int percentWidthToSwipe, boolean isScrollable) throws Exception{
		if(SgConfiguration.getInstance().isIOS()){
			// Mirror of swipeLeft: with the same numbers, the swipe runs from x 170 to x 430.
			int widthToSwipe = (percentWidthToSwipe * element.getSize().width) / 100;
			int endx = (element.getCenter().x) + (widthToSwipe/2);
			int startx = (element.getCenter().x) - (widthToSwipe/2);
			int starty = element.getCenter().y;
			int endy = element.getCenter().y;
			
			((AppiumDriver)Driver.getInstance().getAppy()).swipe(startx, starty, endx, endy, 500);
		}else{
			element.swipeRight(percentWidthToSwipe, isScrollable);
		}
	}
	
	public void swipeRightSlider(int percentWidthToSwipe) throws Exception{
		element.swipeRightSlider(percentWidthToSwipe);
	}
	
	public void swipeLeftSlider(int percentWidthToSwipe) throws Exception{
		element.swipeLeftSlider(percentWidthToSwipe);
	}
	
	public void tapForSPAAndroid() throws Exception{
		element.tapForSPAAndroid();
	}

	public void click(){
		element.click(); 
	}

	public void scrollTo() throws Exception {
		element.scrollTo();
	}
	
	public boolean isCompleteElementVisible(){
		return element.isCompleteElementVisible();
	}

	public boolean isDisplayed(){
		return element.isDisplayed();
	}

	public boolean isElementVisible() throws Exception{
		// iOS relies on isDisplayed; any exception, including a null element, gives false instead
		// of propagating.
		try{
			if(SgConfiguration.getInstance().isIOS()){
				return element.isDisplayed();
			}else{
				return element.isElementVisible();
			}
		}catch(Exception e){
			return false;
		}
	}
	
	public static boolean isElementVisible(String locatorType, String locator) throws Exception {
		// Static variant that looks the element up by locator each time; a failed lookup gives
		// false.
		try{
			if(SgConfiguration.getInstance().isIOS()){
				return SgElement.getSgElement(locatorType, locator, false).isDisplayed();
			}else{
				return SgElement.isElementVisible(locatorType, locator);
			}
		}catch(Exception e){
			return false;
		}
	}

	public boolean isChecked(){
		String checkedattr = null;

		// Desktop reads the Checked attribute; a missing attribute throws NullPointerException and
		// gives false, while any value other than true falls through to the iOS check and then to
		// element.isChecked().
		if(driver.sgCapabilities.isDesktop()) {
			try{
				checkedattr = element.getAttribute("Checked");
				if (checkedattr.equalsIgnoreCase("true")){
					return true;
				}
			}
			catch (NullPointerException e){
				return false;
			}			
		}
		if(driver.sgCapabilities.isIOS()){
			// On iOS a switch reports its state in value as the text true or false; any other text
			// is logged and handled by the generic check below.
			if (element.getAttribute("value").equalsIgnoreCase("true")){
				return true;
			}else if (element.getAttribute("value").equalsIgnoreCase("false")){
				return false;
			}else{
				System.out.println("## isChecked: Not able to get the status of switch, possibly the element is not a switch");
			}
		}
		return element.isChecked();		
	}

	public void takeScreenshotAndCompare(String imageName) throws Exception{
		element.takeScreenshotAndCompare(imageName);  
	}
	
	public void takeScreenshotAndCompare(String imageName, boolean isComparisonInBothOrientations) throws Exception {
		element.takeScreenshotAndCompare(imageName, isComparisonInBothOrientations);
	}
	
	public void takeScreenshotAndCompare(String imageName, String orientation) throws Exception {
		element.takeScreenshotAndCompare(imageName,orientation);  
	}
	
	public void getDimensions(String Orientation, String imageName, Point location, Dimension size, int resolutionWidth, int resolutionHeight, int imageWidth, int imageHeight) throws Exception{
		element.getDimensions(Orientation, imageName, location, size, resolutionWidth, resolutionHeight, imageWidth, imageHeight);
	}
	
	public void tryKeepAtCenter(boolean isHorizontal, boolean isVertical, boolean forced) throws Exception{
		element.tryKeepAtCenter(isHorizontal, isVertical, forced);
	}
	
	public void tryKeepAtCenter() throws Exception{
		element.tryKeepAtCenter();
	}	
	
	public void tryKeepAtCenter(boolean horizontal, boolean vertical) throws Exception{
		element.tryKeepAtCenter(horizontal, vertical);
	}	
	
	public void tryKeepAtCenter(boolean forced) throws Exception{
		element.tryKeepAtCenter(forced);
	}	
	
	public void press() throws Exception{
		element.press();
	}

	public void clickAtLeftTopCorner() throws Exception{	
		element.clickAtLeftTopCorner();
	}
	
	public void tryMoveToTop(int scrollSpeed) throws Exception{	
		element.tryMoveToTop(scrollSpeed);
	}
	
	public void tryMoveToBottom(int scrollSpeed) throws Exception{	
		element.tryMoveToBottom(scrollSpeed);
	}
	
	public void doubleTap(int x, int y) throws Exception{
		element.doubleTap(x,y);
	}
	
	public void verifyPassword(String passwordText) throws Exception{	
		element.verifyPassword(passwordText);
	}
	public Point getLocation(){
		return element.getLocation();
	}
	public Point getCenter() throws Exception{
		return element.getCenter();
	}
	
	public boolean isEnabled(){
		return element.isEnabled();
	}
	
	/**
	 * Desktop waits through WebDriverWait for the id to be clickable, and mobile uses Wait with
	 * the "id" strategy; time is in seconds.
	 */
	public static boolean waitForEnable(String id, int time) throws Exception{
		Driver d = Driver.getInstance();
		if (d.sgCapabilities.isDesktop()){
			return waitForEnableWith(id, time);
		}else{
			return Wait.waitForEnable("id", id, time);
		}
		
	}

	public static boolean waitForEnable(String id) throws Exception{
		Driver d = Driver.getInstance();
		if (d.sgCapabilities.isDesktop()){
			// 30 seconds is the default wait for every overload that takes no time.
			return waitForEnableWith(id, 30);
		}else{
			return Wait.waitForEnable("id", id, 30);
		}
	}

	public static boolean waitForEnable(String locatorType, String locator ,int time) throws Exception{
		Driver d = Driver.getInstance();
		// Only id locators take the desktop path because waitForEnableWith builds a By.id; other
		// locator types go through Wait even on desktop.
		if (d.sgCapabilities.isDesktop() && locatorType.equalsIgnoreCase("id")){
			return waitForEnableWith(locator, time);
		}else{
			return Wait.waitForEnable(locatorType, locator, time);
		}
	}
	
	public static boolean waitForEnable(String locatorType, String locator) throws Exception{
		Driver d = Driver.getInstance();
		if (d.sgCapabilities.isDesktop() && locatorType.equalsIgnoreCase("id")){
			return waitForEnableWith(locator, 30);
		}else{
			return Wait.waitForEnable(locatorType, locator, 30);
		}
	}

	/**
	 * A timeout is printed and returned as false rather than thrown, so the constructors carry on
	 * to the lookup.
	 */
	private static boolean waitForEnableWith(String id, int time) throws Exception {
		Driver d = Driver.getInstance();
		WebDriverWait wait = new WebDriverWait(d.getAppy(), time);
        try {
            wait.until(ExpectedConditions.elementToBeClickable(By.id(id)));
            return true;
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        }
	}

	public String getText() throws Exception{
		return element.getText();
	}
	
	public Dimension getSize() throws Exception {
		return element.getSize();
	}
	
	public String getAttribute(String widgetProperty) throws Exception {
		return element.getAttribute(widgetProperty);
	}
	
	public static void clickOnPoint(int x, int y) throws Exception {
		Driver driver = Driver.getInstance();
		// A single tap at absolute screen coordinates, not relative to any element.
		TouchAction ta =  new TouchAction((AppiumDriver)driver.getAppy()).tap(x, y);
		ta.perform();
	}
	
	public static List<AppElement> getAppElements(String id) throws Exception{
		List<AppElement> appElements = new ArrayList<AppElement>();
		// Each match is wrapped directly with no enablement wait.
		List<SgElement> elementList = SgElement.getSgElements("id", id);
		Iterator<SgElement> itr = elementList.iterator();
		while(itr.hasNext()){
			appElements.add(new AppElement(itr.next()));
		}
		return appElements;
	}
	
	public static void clickSearch() throws Exception{
		// On Android the Device key decides the tap position: Phone uses clickSearchMobile, any
		// other value the tablet position. The iOS check is separate and taps the element named
		// Search.
		if(SgConfiguration.getInstance().isAndroid()){
			if(SgConfiguration.getInstance().getKeyValue("Device").equalsIgnoreCase("Phone")){
				clickSearchMobile();
			}
			else{
				clickSearchTablet();
				}
		
		}
		if(SgConfiguration.getInstance().isIOS()){
			Gestures.clickByName("Search");
		}
	}
	
	public static void clickSearchPhone() throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			// Unlike clickSearchMobile, this taps a fixed point that does not scale with the
			// screen size.
			clickOnPoint(92,95);
		}
		if(SgConfiguration.getInstance().isIOS()){
			Gestures.clickByName("Search");
		}
	}
	
	private static void clickSearchTablet() throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			Driver driver = Driver.getInstance();
			RemoteWebDriver drv = (RemoteWebDriver)driver.getAppy();
			Dimension dim = drv.manage().window().getSize();
			System.out.println("Screen Dimension: "+dim.toString());
			// Multiplying before dividing keeps integer precision: a 1000 x 2000 window is tapped
			// at x 920, y 1500.
			clickOnPoint(dim.width * 92/100, dim.height * 75/100);
			System.out.println("Clicked at- X: " + (dim.width * 92/100) + " Y: " + (dim.height * 75/100));
		}
		if(SgConfiguration.getInstance().isIOS()){
			Gestures.clickByName("Search");
		}
	}
	
	private static void clickSearchMobile() throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
				Driver driver = Driver.getInstance();
				RemoteWebDriver drv = (RemoteWebDriver)driver.getAppy();
				Dimension dim = drv.manage().window().getSize();
				System.out.println("Screen Dimension: "+dim.toString());
				// Same scheme as the tablet variant but lower on the screen: a 1000 x 2000 window
				// is tapped at x 920, y 1900.
				clickOnPoint(dim.width * 92/100, dim.height * 95/100);
				System.out.println("Clicked at- X: " + (dim.width * 92/100) + " Y: " + (dim.height * 95/100));
		}
		if(SgConfiguration.getInstance().isIOS()){
			Gestures.clickByName("Search");
		}
	}
	
	public static boolean clickByName(String Text) throws Exception{
		boolean Status = false;
		// Waits through Wait's default timeout for an element with this name; the tap happens only
		// when that wait succeeds, and the result tells the caller whether it did.
		if(waitForName(Text)){
			System.out.println("Clicking on the text : " + Text);
			Gestures.clickByName(Text);
			Status = true;
		}
		else{
			System.out.println("### ERROR #########################################################");
			System.out.println("Could not find text :"+Text +" To perform Click Action");
		}
		return Status;
	}

	public static boolean waitForName(String Text) throws Exception{
		return Wait.waitForEnable("name", Text);
	}
	
	public static boolean waitForName(String Text, int TimeInSecs) throws Exception{
		return Wait.waitForEnable("name", Text, TimeInSecs);
	}
	
	public static void scrollUntilVisible(String name) throws Exception{
		try{
			int count = 0;
			// Checks visibility before each swipe and stops after 10 swipes with 500 ms pauses;
			// the caller is not told whether the element was found. isElementVisible returns false
			// on its own errors, so this catch mainly covers the swipe and the sleep.
			while(isElementVisible("name", name) == false && count <10){
				swipeTop();
				count ++ ;
				Thread.sleep(500);
			}
		}catch(Exception e){
			System.out.println("###AppElement:  No Element present with name : "+name);
		}		
	}
	
	public void scrollUntilVisibleOnElement(String name) throws Exception{
		try{
			int count = 0;
			// Same loop as scrollUntilVisible, but it swipes inside this element rather than
			// across the screen.
			while(isElementVisible("name", name) == false && count <10){
				count ++ ;
				element.swipeTop();
				Thread.sleep(500);
			}
		}catch(Exception e){
			System.out.println("###AppElement:  No Element present with name : "+name);
		}
	}
	
	public void scrollUntilVisibleByID(String id) throws Exception{
		try{
			int count = 0;
			// Same loop as scrollUntilVisibleOnElement, but it matches by id instead of name.
			while(isElementVisible("id", id) == false && count <10){
				count ++ ;
				element.swipeTop();
				Thread.sleep(500);
			}
		}catch(Exception e){
			System.out.println("###AppElement:  No Element present with id : "+id);
		}
	}
	
	public static void scrollScreenUntilVisibleByID(String id) throws Exception{
		try{
			int count = 0;
			// Screen-wide loop, like scrollUntilVisible, but it matches by id.
			while(isElementVisible("id", id) == false && count <10){
				swipeTop();
				count ++ ;
				Thread.sleep(500);
			}
		}catch(Exception e){
			System.out.println("###AppElement:  No Element present with id : "+id);
		}
	}
	
	public static List<AppElement> getElementlistByClassName(String classname) throws Exception{
		List<AppElement> appElements = new ArrayList<AppElement>();
		// Looks up matches by class across the whole screen, with no wait and no limit to this
		// element.
		List<SgElement> elementList = SgElement.getSgElements("class", classname);
		Iterator<SgElement> itr = elementList.iterator();
		while(itr.hasNext()){
			appElements.add(new AppElement(itr.next()));
		}
		return appElements;
	}
	
	public List<AppElement> getChildElementsByClassName(String classname) throws Exception{
		List<AppElement> appElements = new ArrayList<AppElement>();
		List<WebElement> elementList = new ArrayList<WebElement>();
		if(driver.sgCapabilities.isDesktop()){
			// On desktop the XPath starts with .//, so it matches only under this element. A class
			// name that contains a quote breaks the expression.
			elementList= element.findElementsByXPath(".//*[@class='"+classname+"']");
		}else{
			// On mobile, the class-name search runs from this element, so only its descendants
			// match.
			elementList = element.findElements(By.className(classname));
		}
		for (int i = 0; i < elementList.size(); i++) {
			// Each child is wrapped in a new SgElement bound to the current driver, which skips
			// the waiting constructors.
			appElements.add(new AppElement(new SgElement(elementList.get(i),driver.getAppy())));
		}
		return appElements;
	}
	
	public Boolean hasChildElementsByClassName(String classname) throws Exception{
		List<WebElement> elementList = new ArrayList<WebElement>();
		if(driver.sgCapabilities.isDesktop()){
			// Same search as getChildElementsByClassName; only whether any child matched is
			// returned.
			elementList= element.findElementsByXPath(".//*[@class='"+classname+"']");
		}else{
			elementList = element.findElements(By.className(classname));
		}
		if (elementList.size() > 0){
			return true;
		}
		return false;
	}

	public List<AppElement> getChildElementsById(String id) throws Exception{
		List<AppElement> appElements = new ArrayList<AppElement>();
		// The id search is limited to this element's descendants and does not wait.
		List<WebElement> elementList = element.findElements(By.id(id));
		for (int i = 0; i < elementList.size(); i++) {
			appElements.add(new AppElement(new SgElement(elementList.get(i),driver.getAppy())));
		}
		return appElements;
	}
	
	public Boolean hasChildElementsById(String id) throws Exception{
		List<WebElement> elementList = element.findElements(By.id(id));
		if (elementList.size() > 0){
			return true;
		}
		return false;
	}
	
	public static void hideKeyboard() throws Exception{
		try {
			// Android and iOS use Appium's hideKeyboard, Windows navigates back, and any other
			// value does nothing; failures, including a missing mobileOS key, are printed and
			// never rethrown.
			String deviceOS = SgConfiguration.getInstance().getKeyValue("mobileOS");
			if (deviceOS.equalsIgnoreCase("Android")){
				AppElement.hide();
			}else if(deviceOS.equalsIgnoreCase("iOS")){
				AppElement.hide();
			}else if (deviceOS.equalsIgnoreCase("Windows")){
				Driver.getInstance().getAppy().navigate().back();
			}
		}catch (Exception e){
			System.out.println("###AppElement:  Not able to hide Keyboard");
			e.printStackTrace();
		}
	}
	
	private static void hide() throws Exception{
		Driver driver = Driver.getInstance();
		((AppiumDriver)driver.getAppy()).hideKeyboard();
	}
	
	public static void deviceBack() throws Exception{
		// Android sends the BACK key code and Windows Phone navigates back; no other platform is
		// handled.
		if(SgConfiguration.getInstance().isAndroid()){
			Driver driver = Driver.getInstance();
			((AndroidDriver)driver.getAppy()).pressKeyCode(AndroidKeyCode.BACK);
		}
		else if (SgConfiguration.getInstance().isWindowsPhone()){
			Driver.getInstance().getAppy().navigate().back();
		}
	}
	
	public void typeAndClickSearch(String text) throws Exception{
		// Android clears and then types, and iOS sets the value; clickSearch then taps the Search
		// position for the platform.
		if(SgConfiguration.getInstance().isAndroid()){
			element.clear();
			element.sendKeys(text);
		}
		if(SgConfiguration.getInstance().isIOS()){
			element.setValue(text);
		}
		clickSearch();
	}
	
	public static String getDeviceID() throws Exception{
		
		// Queries the Appium server for the session details at the server URL plus /session/ and
		// the session id, then reads value.deviceName from the JSON body.
		if(deviceID.isEmpty()){
			Driver driver = Driver.getInstance();
			SgConfiguration.getInstance();
			try(CloseableHttpClient httpclient = HttpClients.createDefault()){
				SessionId sessionId = ((RemoteWebDriver)driver.getAppy()).getSessionId();
				
				String appiumHostUrl = SgConfig.getInstance().getUrl();
				appiumHostUrl = appiumHostUrl + "/session/" + sessionId;
				
				HttpGet request = new HttpGet(appiumHostUrl);
		        CloseableHttpResponse response = httpclient.execute(request);
				
		        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		        String result = "";
		        String line = "";
		        while ((line = rd.readLine()) != null) {
		        	// Lines are joined without separators, which the JSON parser accepts.
		        	result += line;
		          }
				
		        
		        JSONObject responsejson = new JSONObject(result);
		        JSONObject value = responsejson.getJSONObject("value");
		        deviceID = value.getString("deviceName");
			}catch(Exception e){
				System.out.println("Couldn't fetch the deviceId");
				e.printStackTrace();
				// On any failure null is returned and the cache stays empty, so the next call
				// tries again.
				return null;
			}
		}
		return deviceID;
	}

	public static void setAppToForeground() throws Exception{
		
		try{
			if(SgConfiguration.getInstance().isIOS()){
				System.out.println("Not supported for iOS");
			}else if(SgConfiguration.getInstance().isAndroid()){
								
				((AndroidDriver)Driver.getInstance().getAppy()).runAppInBackground(1);
			}
		}catch(Exception e){
			System.out.println("Error occured while bringing the app to foreground");
		}
	}
	
	public static String getDeviceDateTime()throws Exception{
		String dateTime = "";
		
		SgConfiguration sg = SgConfiguration.getInstance();
		
		if(sg.isAndroid()){
			// Runs of spaces are collapsed so that the fixed pattern below can parse the device
			// string; Locale.ENGLISH lets it read English day and month names.
			String dvcDateTime = ((AppiumDriver)Driver.getInstance().getAppy()).getDeviceTime().trim().replaceAll(" +", " "); //This return date as Wed Dec 16 15:16:42 CST 2015
			Calendar date = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
			date.setTime(sdf.parse(dvcDateTime));
			// Android output is day/month/year with 24-hour time.
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			dateTime = dateFormat.format(date.getTime());
		}else if(sg.isIOS()){
			// iOS does not query the device: it formats the host clock and adds an AM/PM marker
			// after the 24-hour time, so the result has three space-separated parts. Other
			// platforms return an empty string.
			DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a");
			Date date = new Date();
			dateTime = dateFormat.format(date);
		}
		return dateTime; //Fomat: 21/12/2015 10:10:17
	}
	
	public static String getDeviceDate()throws Exception{
		String dvcDateTime = getDeviceDateTime();
		// Splitting only at the first space keeps everything before it as the date; on an empty
		// string, parts holds one empty entry and an empty date is returned.
		String parts[] = dvcDateTime.split(" ",2);
		
		return parts[0]; //Fomat: 21/12/2015
	}
	
	public static String getDeviceTime()throws Exception{
		String dvcDateTime = getDeviceDateTime();
		// With a limit of 2, the iOS AM/PM marker stays attached to the time; an empty date-time
		// string gives a single part, so parts[1] throws ArrayIndexOutOfBoundsException.
		String parts[] = dvcDateTime.split(" ",2);
		
		return parts[1]; //Fomat: 10:10:17
	}

}
