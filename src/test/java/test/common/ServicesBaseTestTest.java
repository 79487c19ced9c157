/*
 * Runs OrdersServiceSuite through TestNG in a separate JVM from an empty temporary folder. It then
 * checks that the output announces both of its methods, the one that passes and the one that
 * throws, with a start line and a completion line.
 */
package test.common;

import static org.testng.Assert.assertTrue;

import java.nio.file.Files;

import org.testng.annotations.Test;

import test.suites.OrdersServiceSuite;
import test.support.Processes;

public class ServicesBaseTestTest {

	@Test
	public void everyMethodIsLoggedAtStartAndEnd() throws Exception {
		String out = Processes.run(Files.createTempDirectory("services").toFile(), null,
				Processes.java("org.testng.TestNG", "-testclass", OrdersServiceSuite.class.getName())).output;
		for (String method : new String[] { "createOrder", "failingLookup" }) {
			assertTrue(out.contains("Start Execution testing Method Name:********************** " + method), out);
			assertTrue(out.contains("Execution Completed Method Name:********************" + method), out);
		}
	}
}
