package test.suites;

import org.testng.annotations.Test;

import test.common.ServicesBaseTest;

/**
 * A service test class as users write it, run by ServicesBaseTestTest in its own JVM.
 */
public class OrdersServiceSuite extends ServicesBaseTest {

	@Test
	public void createOrder() {
	}

	@Test
	public void failingLookup() {
		// Throws so the end banner is also checked for a failing method.
		throw new IllegalStateException("lookup failed");
	}
}
