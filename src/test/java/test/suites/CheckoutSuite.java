package test.suites;

import static test.support.Device.ID;

import org.testng.annotations.Test;

import test.common.AppElement;

/**
 * A second app test class of the same suite: it reuses the driver and gives up the rest of the run.
 */
public class CheckoutSuite extends DemoAppSuite {

	@Test
	public void giveUp() throws Exception {
		// Runs on the driver the suite already has, without opening the app again.
		new AppElement(ID + "search").type("gift card");
		// the rest of the run can't pass while "Later" stays disabled
		if (!AppElement.waitForEnable(ID + "later", 2))
			skipAllTestsNow = true;
	}

	/**
	 * Has no body; what matters is whether it runs after giveUp.
	 */
	@Test(dependsOnMethods = "giveUp")
	public void pay() {
	}
}
