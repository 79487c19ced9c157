/*
 * Checks AppElement's device-level helpers on the form screen that OnFormScreen sets up, comparing
 * what Device logs with the exact text expected. It covers the keyboard, back key and foreground,
 * the device ID and clock, where the search key is tapped on phone and tablet, comparing
 * screenshots with a stored baseline, and password masking.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;
import static test.support.Device.ID;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.kony.qa.stargate.wrappers.appy.StargateException;
import org.testng.annotations.Test;

import test.support.Device;
import test.support.OnFormScreen;

public class AppElementDeviceTest extends OnFormScreen {

	private static final String ROOT = "android.widget.FrameLayout#" + ID + "root";

	@Test
	public void keyboardBackAndForeground() throws Exception {
		AppElement.hideKeyboard();
		AppElement.deviceBack();
		AppElement.setAppToForeground();
		// Key code 4 is Android's back key; the app spends one second in the background before
		// returning.
		assertEquals(Device.log(), "keyboard hidden\nkey code 4 pressed\napp sent to the background for 1 s\napp back in the foreground");
	}

	@Test
	public void deviceIdDateAndTime() throws Exception {
		assertEquals(AppElement.getDeviceID(), "emulator-5554");
		long now = System.currentTimeMillis();
		String dateTime = AppElement.getDeviceDateTime();
		// The device date and time use dd/MM/yyyy HH:mm:ss and must be within five seconds of the
		// host clock; the device date is its first ten characters.
		long device = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dateTime).getTime();
		assertTrue(Math.abs(device - now) < 5000, dateTime);
		assertEquals(AppElement.getDeviceDate(), dateTime.substring(0, 10));
		assertTrue(AppElement.getDeviceTime().matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void searchKeyOnPhoneAndTablet() throws Exception {
		AppElement.clickSearch();
		AppElement.clickSearchPhone();
		// Device is a shared configuration setting, so finally restores Phone for the other tests
		// even if clickSearch throws.
		SgConfiguration.getInstance().props.setProperty("Device", "Tablet");
		try {
			AppElement.clickSearch();
		} finally {
			SgConfiguration.getInstance().props.setProperty("Device", "Phone");
		}
		// The phone search key is tapped at 993,1824, clickSearchPhone at 92,95 and the tablet key
		// at 993,1440, each followed by a click on the root frame.
		assertEquals(Device.log(), "tap at 993,1824 on " + ROOT + "\nclick " + ROOT + "\ntap at 92,95 on " + ROOT + "\nclick " + ROOT
				+ "\ntap at 993,1440 on " + ROOT + "\nclick " + ROOT);
	}

	@Test
	public void screenshotComparedWithItsBaselineAndPasswordMasking() throws Exception {
		// With no baselines, the first call must create baselineImages/portrait, since the png
		// below is written into it without creating folders. The second call matches, and after a
		// 1000x100 black image replaces the baseline the third throws.
		FileUtils.deleteDirectory(new File("baselineImages"));
		AppElement login = new AppElement(ID + "login");
		login.takeScreenshotAndCompare("login");
		login.takeScreenshotAndCompare("login");
		ImageIO.write(new BufferedImage(1000, 100, BufferedImage.TYPE_INT_RGB), "png", new File("baselineImages/portrait/login.png"));
		expectThrows(StargateException.class, () -> login.takeScreenshotAndCompare("login"));

		// Passes for the password field with hello and throws StargateException for the user
		// field.
		new AppElement(ID + "password").verifyPassword("hello");
		expectThrows(StargateException.class, () -> new AppElement(ID + "user").verifyPassword("old name"));
	}
}
