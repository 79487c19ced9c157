/*
 * Checks the DataConnectorConfig singleton. Reflection clears its static dcconf field before and
 * after each test, so each test loads configuration afresh and leaves no instance behind for
 * others.
 */
package test.dataconnector.sapconnector;

import static org.testng.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class DataConnectorConfigTest {

	@BeforeMethod
	@AfterMethod
	public void forgetTheInstance() throws Exception {
		Field instance = DataConnectorConfig.class.getDeclaredField("dcconf");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void theDefaultFileFromTheWorkingFolder() {
		// Without a file name, the instance reads the default properties file from the working
		// folder.
		assertEquals(DataConnectorConfig.getInstance().getKeyValue("mysql.schema"), "peldanex");
	}

	@Test
	public void aNamedFileIsTrimmedAndFixesTheInstance() throws Exception {
		File file = File.createTempFile("connectors", ".properties");
		FileUtils.writeStringToFile(file, "sap.user =  clerk  \n", "UTF-8");

		// The value loses its spaces, and the instance built from the named file is the one that
		// getInstance() answers afterwards.
		assertEquals(DataConnectorConfig.getInstance(file.getPath()).getKeyValue("sap.user"), "clerk");
		assertEquals(DataConnectorConfig.getInstance().getKeyValue("sap.user"), "clerk");
	}
}
