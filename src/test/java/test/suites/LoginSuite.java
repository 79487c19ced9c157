/*
 * Runs the demo app's login flow as a chain of dependent tests: fill in the fields and tap login,
 * relaunch the app, then check that the login button reads Sign in. Each test runs only if the one
 * before it passed.
 */
package test.suites;

import static test.support.Device.ID;

import org.testng.Assert;
import org.testng.annotations.Test;

import test.common.AppElement;

/**
 * An app test class of the demo app.
 */
public class LoginSuite extends DemoAppSuite {

	@Test
	public void logIn() throws Exception {
		new AppElement(ID + "user").type("ann");
		new AppElement(ID + "password").type("secret");
		new AppElement(ID + "search").type("orders");
		new AppElement(ID + "login").click();
	}

	@Test(dependsOnMethods = "logIn")
	public void relaunch() throws Exception {
		relaunchApp();
	}

	@Test(dependsOnMethods = "relaunch")
	public void titleIsSignIn() throws Exception {
		Assert.assertEquals(new AppElement(ID + "login").getText(), "Sign in");
	}
}
