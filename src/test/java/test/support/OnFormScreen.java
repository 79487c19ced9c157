package test.support;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;

/**
 * Tests on the form screen, each reading the device's log from its own start.
 */
public abstract class OnFormScreen {

	@BeforeClass
	public void openForm() throws Exception {
		Device.open("src/test/resources/screens/form.xml");
	}

	@BeforeMethod
	public void forgetTheLog() throws Exception {
		// Reads away what earlier tests logged, so each test's checks start from an empty log.
		Device.log();
	}
}
