/*
 * Maps logical widget names to platform locator ids read from a properties file, adding the app
 * package on Android. Both constructors load the file first; the one-argument form takes the
 * package from the apppackage setting in SgConfiguration.
 */
package test.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.kony.qa.stargate.wrappers.appy.Driver;

/**********************************************
 * File Name        : WidgetID.java
 * 
 * Description      : This class will read the Widget Ids from a properties file
 ***********************************************/
public class WidgetID {

	Properties widgetIds;
	String packageName;
	
	/*------Constructor Declaration------*/
	
	public WidgetID(String widgetPropFile) throws IOException 
	{
		loadPropFile(widgetPropFile);
		SgConfiguration sgconfig=SgConfiguration.getInstance();
		packageName=sgconfig.getKeyValue("apppackage");
	}
	
	public WidgetID(String packageName,String widgetPropFile) throws IOException 
	{
		loadPropFile(widgetPropFile);
		this.packageName=packageName;
	}
	
	private void loadPropFile(String fileName) throws IOException{
		FileInputStream widgetIdFile = new FileInputStream(fileName);
		widgetIds = new Properties();
		widgetIds.load(widgetIdFile);
		widgetIdFile.close();
	}
	
	// On Android the id is prefixed with the app package
	public String getWidgetId(String key) throws Exception{
		String value= widgetIds.getProperty(key);
		

		Driver driver = Driver.getInstance();

		
	
		
		// Desktop is checked first, so it wins over the mobileOS setting; these platforms get the
		// stored id trimmed, or null for an unknown key, while Android with packageName "app" and
		// value " login " gives "app:id/login", and any other platform gives null.
		if(driver.sgCapabilities.isDesktop() || SgConfiguration.getInstance().isIOS() || SgConfiguration.getInstance().isWindowsPhone())
		{
			if(value==null)
				return value;
			else
				return value.trim();
		}
		else if(SgConfiguration.getInstance().isAndroid())
		{
			if(value==null)
				return packageName +":id/"+value;
			else
				return packageName +":id/"+value.trim();
			
			
		}
		else 
			return null;
		}
}
