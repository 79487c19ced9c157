package example;

import java.lang.reflect.Method;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import test.common.Alerts;
import test.common.AppBaseTest;
import test.common.AppElement;
import test.common.WidgetID;

/**
 * The library's example: an app test class on the login screen of the demo app. Run it with
 * example/run.sh; the screen file is named by the system property "screen".
 */
public class LoginScreenTest extends AppBaseTest {

	private WidgetID ids;

	@BeforeClass
	public void openApp() throws Exception {
		// The screen file is taken from the "screen" system property, and ids is set only here, so
		// both must be in place before any test uses a widget.
		beforeClass(System.getProperty("screen"), "com.peldanex.demo", ".LoginActivity", null);
		ids = new WidgetID("widgets.properties");
	}

	@BeforeMethod
	public void showBanner(Method method) throws Exception {
		beforeMethod(method);
	}

	@Test
	public void sessionExpiredAlertIsAccepted() throws Exception {
		Assert.assertTrue(Alerts.validateAlertMsg("Your session has expired. Please sign in again."));
		Assert.assertTrue(Alerts.validateAlertButton("OK"));
		Alerts.acceptAlert();
	}

	/**
	 * TestNG runs signIn only after the alert test passes and skips it if that test fails, so the
	 * alert is gone before anyone types.
	 */
	@Test(dependsOnMethods = "sessionExpiredAlertIsAccepted")
	public void signIn() throws Exception {
		AppElement user = new AppElement(ids.getWidgetId("userName"));
		user.type("ann");
		new AppElement(ids.getWidgetId("password")).type("secret");
		new AppElement(ids.getWidgetId("signIn")).click();
		// Typing replaces the field's text, so the user name must read back exactly as typed.
		Assert.assertEquals(user.getText(), "ann");
	}
}
