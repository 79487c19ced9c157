/*
 * Checks how WidgetID turns a key from a properties file into an element id, depending on the
 * mobileOS setting. The setup opens the form screen and writes a file with one key, whose value
 * has spaces around it.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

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
		WidgetID ids = new WidgetID(widgets);
		assertEquals(ids.getWidgetId("loginButton"), "com.peldanex.demo:id/login");
		// A missing key still gets the package prefix, with the text null appended after it.
		assertEquals(ids.getWidgetId("absent"), "com.peldanex.demo:id/null");
		assertEquals(new AppElement(ids.getWidgetId("loginButton")).getText(), "Log in");
	}

	@Test
	public void iOSIdsAreTheTrimmedValue() throws Exception {
		// The setting lives in shared configuration, so the finally block sets Android again for
		// the other tests.
		SgConfiguration.getInstance().props.setProperty("mobileOS", "iOS");
		try {
			WidgetID ids = new WidgetID(widgets);
			assertEquals(ids.getWidgetId("loginButton"), "login");
			assertNull(ids.getWidgetId("absent"));
		} finally {
			SgConfiguration.getInstance().props.setProperty("mobileOS", "Android");
		}
	}
}
