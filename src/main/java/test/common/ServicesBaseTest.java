package test.common;

import java.lang.reflect.Method;

import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;

public class ServicesBaseTest {
	/**
     * Initialization to be done before any test method in a class is executed.
     * 
     */

	@BeforeClass(alwaysRun = true)
	public void beforeClass() throws Exception  {
	}
	/**
	 * alwaysRun makes these TestNG hooks run even when groups are filtered or an earlier
	 * configuration method failed.
	 */
	@BeforeSuite(alwaysRun = true)

	public void beforeSuite() throws Exception {
	}

	/**
	 * Actions to be performed after every test method is executed
	 * @throws Exception 
	 * 
	 */
	@AfterMethod(alwaysRun = true)
	public void afterMethod(ITestResult result) throws Exception {
		// Runs after every test method, including failed ones, and logs its name.
		System.out.println("**********************Execution Completed Method Name:********************" + result.getMethod().getMethodName());
	}
	

	/**
	 * TestNG injects the reflected test method, which is used only for its name.
	 */
	@BeforeMethod(alwaysRun = true)
	public void beforeMethod(Method testMethod) {
		System.out.println("*******************************Start Execution testing Method Name:********************** "+ testMethod.getName());
	}
	
}
