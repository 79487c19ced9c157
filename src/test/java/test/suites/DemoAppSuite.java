package test.suites;

import java.lang.reflect.Method;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;

import test.common.AppBaseTest;

/**
 * What every app test class of the demo app does first, as users write it; the screen file is
 * named by the system property "screen". Its test classes are run by AppBaseTestTest in their own
 * JVM.
 */
public class DemoAppSuite extends AppBaseTest {

	@BeforeClass
	public void openApp() throws Exception {
		// Opens the app once per class; screen is null if the launching JVM did not set the
		// property.
		beforeClass(System.getProperty("screen"), "com.peldanex.demo", ".MainActivity", null);
	}

	@BeforeMethod
	public void showBanner(Method method) throws Exception {
		// The method is passed so its banner names the test.
		beforeMethod(method);
	}
}
