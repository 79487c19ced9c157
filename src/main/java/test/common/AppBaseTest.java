/*
 * Runs the shared TestNG lifecycle for app tests. It can start a local Appium server, creates one
 * shared Driver when the first class needs it, and tags log output with class and method names.
 * For failed or skipped tests it captures a screenshot and, on Android, a logcat file. beforeSuite
 * starts the server and the device load scanner, and stores the server URL in SgConfig.
 * beforeMethod records the method name that the screenshot and log file names reuse. afterSuite
 * ends load sampling, quits the driver and stops the server. The static skipAllTestsNow flag makes
 * every later beforeMethod throw SkipException.
 */
package test.common;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.service.local.AppiumDriverLocalService;
import io.appium.java_client.service.local.AppiumServiceBuilder;
import io.appium.java_client.service.local.flags.GeneralServerFlag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.kony.qa.stargate.helpers.SgConfig;
import org.kony.qa.stargate.logger.SgLog;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.Wait;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.testng.ITestResult;
import org.testng.Reporter;
import org.testng.SkipException;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

import test.deviceload.DeviceLoadStatistics;

public class AppBaseTest {

	protected SgConfiguration sgconfig;

	public AppBaseTest() {
		sgconfig = SgConfiguration.getInstance();
	}

	/**
	 * Stays true until handleAppDebug dismisses the debug dialog once, so later calls skip the
	 * wait. relaunchApp sets it back to true, because a relaunched app can show the dialog again.
	 */
	private boolean checkAppInDebug = true;
	/**
	 * Static, so it is shared by all test class instances. beforeMethod skips every test once it
	 * is true.
	 */
	protected static boolean skipAllTestsNow = false;

	AppiumDriverLocalService appiumService;
	String appiumServiceUrl;

	public String appNamePerClass = null;
	public String packageNamePerClass = null;
	public String activityNamePerClass = null;

	public String bundleId = null;

	/**
	 * Stores the per-class app identifiers and sets the SgLog class name. It builds a Driver only
	 * when none exists yet, and then always checks for the debug dialog.
	 */
	public void beforeClass(String appNamePerClass,
			String packageNamePerClass, String activityNamePerClass,
			String bundleId) throws Exception {

		this.appNamePerClass = appNamePerClass;
		this.packageNamePerClass = packageNamePerClass;
		this.activityNamePerClass = activityNamePerClass;
		this.bundleId = bundleId;

		// We need to set classname here, and let beforeMethod set methodName.
		String className = this.getClass().getCanonicalName();
		SgLog.getInstance().setClassname(className);


		// We must create driver if None exists.
				Driver driver = null;
				try {
					// Driver.getInstance throwing is taken to mean that no driver exists yet. Only
					// then is a new session created.
					driver = Driver.getInstance();
				} catch (Exception e) {
					SgConfig sgConfig=SgConfig.getInstance();
					// If None exists, notReset = false, we have one here.
					SgCapabilities sgCapabilities = new SgCapabilities(
							appNamePerClass, packageNamePerClass,activityNamePerClass,
							bundleId, "false");
					Driver.init(sgCapabilities);

					sgCapabilities.initPostDriver();
					// When noReset is off, the first init runs with a reset. The driver is then
					// re-created with noReset on and force on, and force is cleared straight after
					// so it applies only to that second init.
					if(sgConfig.getNoReset()==false){
						sgConfig.setNoReset(true);
						sgConfig.setForce(true);
						sgCapabilities = new SgCapabilities(
								appNamePerClass, packageNamePerClass,activityNamePerClass,
								bundleId, "false");
						Driver.init(sgCapabilities);
						sgConfig.setForce(false);
					}
					// Create driver, without being reset, for the first class.
					sgCapabilities.initPostDriver();
					driver = Driver.getInstance();
					System.out.println("No Reset is set to :"+driver.sgCapabilities.getDesiredCapabilities().getCapability("noReset"));
				}
				handleAppDebug();
		}

	public void afterClass() {

	}

	// This BeforeSuite will be called always, so Spawning Appium from here
	@BeforeSuite(alwaysRun = true)
	public void beforeSuite() throws Exception {
		// The key is compared case-insensitively. If it is absent or holds any other value,
		// startAppium is not called.
		if (SgConfiguration.getInstance().getKeyValue("autoStartAppium") != null && SgConfiguration
				.getInstance().getKeyValue("autoStartAppium").equalsIgnoreCase("true")) {
			startAppium();
		}
		
		// This interval can be changed based on which the device load stats will be retrieved
		int interval = 3; 
		// Interval passed to the device load scanner. The scanner is started only on Android.
		beforeSuiteSetup(interval);
		

	}


	/**Any common test suite setup can be included in this method...
	 * NOTE: DO NOT USE ANY DRIVER SPECIFIC PART IN THIS METHOD. DRIVER for ad/ios would be null and throw exception
	 * 		 Set the Appium URL after calling startAppium , that is in the beforeSuite 
	 */
	private void beforeSuiteSetup(int interval) throws Exception {
		if (SgConfiguration.getInstance().isAndroid()) {
			DeviceLoadStatistics.isAndroid = true;
			DeviceLoadStatistics.initializeDeviceLoadScanner(interval);
		}
		
		//*****load sgconfig properties and stamp a test pass name at start of each pass
		Properties property = new Properties();
		// Reads sgconfig.properties from the working directory and stamps testPassName on this
		// local Properties object. The name is SAP_P0 followed by the time in dd/MM/yy HH:mm:ss
		// form. A missing or unreadable file only prints a stack trace, so suite setup goes on.
		File file = new File("sgconfig.properties");
		try (FileInputStream infile = new FileInputStream(file)) {
			property.load(infile);
			DateFormat df = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
			Date dateobj = new Date();
			property.setProperty("testPassName", "SAP_P0" + df.format(dateobj));
			System.out.println(property.getProperty("testPassName"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		SgLog.info("Test Suite started");
	}

	/**
	 * Forwards null, so the method name falls back to ErrNotSetInBeforeMethod and the banner
	 * leaves out the class prefix.
	 */
	public void beforeMethod() throws Exception {
		
		
		beforeMethod(null);
	}

	public void beforeMethod(Method method) throws Exception {

		String methodName = "ErrNotSetInBeforeMethod";
		if(null != method){
			methodName = method.getName();
		}
		
		// Load analysis runs only on Android and only while the scanner has not flagged an error.
		if (!DeviceLoadStatistics.hasErrorOccured) {
			if (DeviceLoadStatistics.isAndroid) {
				DeviceLoadStatistics.performDeviceLoadAnalysis(methodName);
			}
		}
		
		
		SgLog.getInstance().setMethodname(methodName);
		// The name is read back from SgLog, so the banner shows whatever SgLog actually holds.
		methodName = SgLog.getInstance().getMethodname();
		
		System.out.println("**** IN TEST : " + methodName + " *****");
		
		System.out
				.println("--------------------------------------------------------------------------------------------");
		System.out.println("Info Test Method Name = "
				+ (method != null ? method.getDeclaringClass().getCanonicalName() + "." : "")
				+ methodName);
		System.out
				.println("--------------------------------------------------------------------------------------------");
		

		// Checked after the banner, so each skipped test still prints its name first.
		if (skipAllTestsNow) {
			SgLog.warn("*************Skipping All test now, as we couldnot revocer the failure");
			throw new SkipException(
					"*************Skipping All test now, as we couldnot revocer the failure");
		}

	}

	/**
	 * On Android, waits up to 10 for android:id/button2 to become enabled and clicks it. Any
	 * exception is treated as the app not being in debug mode. On other platforms nothing happens.
	 */
	public void handleAppDebug() throws Exception {
		// verify if app is in debug mode and cancel button is present
		System.out.println("Checking if cancel button for debug mode");
		if (checkAppInDebug) {
			if (SgConfiguration.getInstance().isAndroid()) {
				try {
					if (Wait.waitForEnable("id","android:id/button2", 10)) {
						// If after waiting for 10 seconds, we still don't find
						// the element,
						// then continue executing rest of the code.
						AppElement cancelbtn = new AppElement("android:id/button2");// Note: May not work as expected. Need to create AppElement without Waits.
						cancelbtn.click();
						checkAppInDebug = false;
					}
				} catch (Exception e) {
					System.out.println("App not in debug mode");
				}
			}
		}
	}

	public void afterMethod() throws Exception {

	}

	/**
	 * Runs even after configuration failures. Screenshot and device log are captured only for
	 * FAILURE or SKIP. Capture errors are printed, not thrown, so they do not change the test
	 * result.
	 */
	@AfterMethod(alwaysRun = true)
	public void afterMethod(ITestResult result) throws Exception {

		try {
			if(result.getStatus() == ITestResult.FAILURE || result.getStatus() == ITestResult.SKIP)
			{
				takeScreenshot(result);
				takeDeviceLog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the coverage gesture first, but only when CodeCoverage is true. It then closes and
	 * launches the app on Android or iOS; on any other platform only the debug check runs.
	 */
	public void relaunchApp() throws Exception {
		String isCodeCoverage = sgconfig.getKeyValue("CodeCoverage");

		if (isCodeCoverage != null
				&& isCodeCoverage.equalsIgnoreCase("true")) {
			doCodeCoverageGesture();
		}

		Driver driver = Driver.getInstance();
		if (SgConfiguration.getInstance().isAndroid()) {
			AndroidDriver drv = (AndroidDriver) driver.getAppy();
			drv.closeApp();
			drv.launchApp();
			System.out.println("###App is relaunched.");
		} else if (SgConfiguration.getInstance().isIOS()) {
			IOSDriver drv = (IOSDriver) driver.getAppy();
			drv.closeApp();
			drv.launchApp();
			System.out.println("###App is relaunched.");
		}
		checkAppInDebug = true;
		handleAppDebug();
	}

	/**
	 * Steps run in order. The END marker goes to the load analysis, then a 2 s sleep lets the
	 * monitor thread finish before it is paused. On Android the readings are written to file. The
	 * coverage gesture then runs, this time unconditionally, followed by the driver quit and the
	 * log close. Any exception is rethrown, but the finally block still stops an auto-started
	 * server.
	 */
	@AfterSuite(alwaysRun = true)
	public void afterSuite() throws Exception {
		try {
			
			/** Start - close the monitoring collector thread, as the test pass is completed. 
			 * Also, sleep for 2 seconds, for the monitor thread to exit */
			DeviceLoadStatistics.performDeviceLoadAnalysis("**END**");
			Thread.sleep(2000); 
			DeviceLoadStatistics.pauseThread();
			
			if (DeviceLoadStatistics.isAndroid) {			
				DeviceLoadStatistics.writeDeviceLoadReadingsToFile();
			}
			/** End - closure of the Device load stats */
			
			
			Driver driver = Driver.getInstance();
			doCodeCoverageGesture();
			close(driver);
			SgLog.close();
		} catch (Exception e) {
			System.out.println("Error occured while executing afterSuite");
			throw e;
		} finally {
			// Stop the Appium server if it was started by this suite.

			if (SgConfiguration.getInstance().getKeyValue("autoStartAppium") != null && SgConfiguration
					.getInstance().getKeyValue("autoStartAppium").equalsIgnoreCase("true")) {
				stopAppium();
			}

		}
	}

	// Quit the Appium driver session
	public void close(Driver driver) {
		SgLog.info("Closing appy aka AppiumDriver");

		// Returns with only a warning when no AppiumDriver is held, so afterSuite can finish
		// without a session.
		if (driver.getAppy() == null) {
			SgLog.warn("Driver.close is called. But we do not have any active driver. ");
			// We will not throw Exception yet. Lets investigate if this
			// condition is bad...
			return;
		}
		driver.getAppy().quit();
		SgLog.verbose("Closing appy is completed");

	}

	/**
	 * Accepts and then declines an alert, ignoring failures, because either call finds nothing
	 * when no alert is shown.
	 */
	private void doCodeCoverageGesture() throws Exception {
		System.out.println("Entered Shake done");

		Driver driver = Driver.getInstance();

		try {
			Alerts.acceptAlert();
		} catch (Exception e) {
		}

		try {
			Alerts.declineAlert();
		} catch (Exception e) {
		}

		if (SgConfiguration.getInstance().isIOS()) {
			AppiumDriver drv = (AppiumDriver) driver.getAppy();
			// Appium tap takes fingers, x, y and duration in milliseconds. This is a single 5000
			// ms press at (150, 30).
			drv.tap(1, 150, 30, 5000);
		} else if (SgConfiguration.getInstance().isAndroid()) {
			AppiumDriver drv = (AppiumDriver) driver.getAppy();
			// Two 100 ms taps at (250, 100), 50 ms apart, followed by a 100 ms pause. The method
			// then waits a further 5 s before returning.
			drv.tap(1, 250, 100, 100);

			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
			drv.tap(1, 250, 100, 100);

			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		System.out.println("Exit Shake done");
		Thread.sleep(5000);
	}

	/**
	 * Starts the server on any free port, logging at info level to appiumLog.txt. On Android the
	 * DeviceSerialNumber value is passed as the udid capability. Failures are only printed, so the
	 * suite continues without a started server and no URL is stored.
	 */
	private void startAppium() {
		try {
			if (SgConfiguration.getInstance().isAndroid()) {
				DesiredCapabilities cap = new DesiredCapabilities();
				cap.setCapability("udid", SgConfiguration.getInstance().
						getKeyValue("DeviceSerialNumber"));
				appiumService = AppiumDriverLocalService
						.buildService(new AppiumServiceBuilder()
								.usingAnyFreePort()
								.withLogFile(new File("appiumLog.txt"))
								.withArgument(GeneralServerFlag.LOG_LEVEL,
										"info").withCapabilities(cap));
			} else {
				appiumService = AppiumDriverLocalService
						.buildService(new AppiumServiceBuilder()
								.usingAnyFreePort()
								.withLogFile(new File("appiumLog.txt"))
								.withArgument(GeneralServerFlag.LOG_LEVEL,
										"info"));
			}
			appiumService.start();

			appiumServiceUrl = appiumService.getUrl().toString();
			SgConfig.getInstance().setUrl(appiumServiceUrl);
			System.out.println("##Appium Service started : - "
					+ appiumServiceUrl);
		} catch (Exception e) {
			e.printStackTrace();
			System.out
			.println("AppBaseTest: Error occured while starting appium");

		}
	}

	private void stopAppium()

	{
		try {
			if (appiumService.isRunning()) {
				appiumService.stop();
			}
			// The URL is read after stopping only to print it.
			appiumServiceUrl = appiumService.getUrl().toString();
			System.out.println("Appium Service stopped : - " + appiumServiceUrl);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("AppBaseTest: Error occured while stopping appium");

		}

	}

	/**
	 * Augmenting the driver gives it the TakesScreenshot interface. The image goes to
	 * test-output/Screenshots/<method>.jpg, so a second failure of the same method overwrites the
	 * first. The report link adds ../.. so it resolves from the report page.
	 */
	private void takeScreenshot(ITestResult result) throws Exception 
	{
			String methodName = SgLog.getInstance().getMethodname();
			WebDriver augmentedDriver = new Augmenter().augment(Driver.getInstance().getAppy());
			File scrFile = ((TakesScreenshot) augmentedDriver).getScreenshotAs(OutputType.FILE);
			String screenshotDir = "test-output" + File.separator + "Screenshots" + File.separator;
			String fileName = screenshotDir + methodName + ".jpg";
			FileUtils.copyFile(scrFile, new File(fileName));
			
			// Put jpg in report
			Reporter.setCurrentTestResult(result);
			Reporter.log("<a href=\".." + File.separator + ".." + File.separator
					+ fileName + "\"><p align=\"left\"> "+methodName+" Screenshot: "+new Date()+"</p>" +
					"<img src=.."+ File.separator + ".." + File.separator +fileName+" height='500' width='300'>");
	}
	
	/**
	 * Android only. Logcat entries are printed as one list to a file in the working directory
	 * named dd_MM_yyyy_HH-mm-ss_<method>.txt, then moved into test-output/Logs. mkdir creates only
	 * the last directory level, so test-output must already exist.
	 */
	private void takeDeviceLog() throws Exception
	{
		if (SgConfiguration.getInstance().isAndroid()) 
		{
			/*
			 * Also attaching the Device Logs to the Report
			 */
			String methodName = SgLog.getInstance().getMethodname();
			String logsDir = "test-output"  + File.separator + "Logs";
			File logsFileDirectory = new File(logsDir);
			if(!logsFileDirectory.exists())
				logsFileDirectory.mkdir();
			
			DateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH-mm-ss");
			Date today = Calendar.getInstance().getTime(); 
			String reportDate = df.format(today);
			
			List<LogEntry> logEntries = Driver.getInstance().getAppy().manage().logs().get("logcat").filter(Level.ALL);
			File logFile = new File(reportDate+"_"+methodName+".txt");
			PrintWriter log_file_writer = new PrintWriter(logFile, "UTF-8");
			log_file_writer.println(logEntries);
			log_file_writer.flush();
			log_file_writer.close();
			String logfileName = logsDir + File.separator + reportDate+"_"+methodName+".txt";
			FileUtils.moveFile(logFile, new File(logfileName));
			// Put logfile in report
			Reporter.log("<br><br><br> Device Log File: <a href=\".." + File.separator + ".." + File.separator
					+ logfileName + "\">" + methodName + "_DeviceLog</a>");
		}
	}

}
