package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Device;

public class WidgetIDTest {

	private String widgets;

	@BeforeClass
	public void openForm() throws Exception {
		Device.open("src/test/resources/screens/form.xml");
		File file = File.createTempFile("widgets", ".properties");
		FileUtils.writeStringToFile(file, "loginButton =  login  \n", "UTF-8");
		widgets = file.getPath();
	}

	@Test
	public void androidIdsCarryThePackage() throws Exception {
		SgConfiguration settings = SgConfiguration.getInstance();
		assertTrue(settings.isAndroid());
		assertFalse(settings.isIOS() || settings.isWindowsPhone());

		WidgetID ids = new WidgetID(widgets);
		assertEquals(ids.getWidgetId("loginButton"), "com.peldanex.demo:id/login");
		assertEquals(ids.getWidgetId("absent"), "com.peldanex.demo:id/null");
		assertEquals(new WidgetID("com.other.app", widgets).getWidgetId("loginButton"), "com.other.app:id/login");
		assertEquals(new AppElement(ids.getWidgetId("loginButton")).getText(), "Log in");
	}

	@Test
	public void iOSIdsAreTheTrimmedValue() throws Exception {
		SgConfiguration.getInstance().props.setProperty("mobileOS", "iOS");
		try {
			WidgetID ids = new WidgetID(widgets);
			assertTrue(SgConfiguration.getInstance().isIOS());
			assertEquals(ids.getWidgetId("loginButton"), "login");
			assertNull(ids.getWidgetId("absent"));
		} finally {
			SgConfiguration.getInstance().props.setProperty("mobileOS", "Android");
		}
	}
}
