/*
 * Loads connector settings from a properties file once and serves values by key through a lazily
 * created, process-wide instance. Whichever getInstance call runs first picks the file. Later
 * calls, with or without a file name, get that same instance.
 */
package test.dataconnector.sapconnector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class DataConnectorConfig {
	FileInputStream dcconfig;
	Properties props;
	
	private DataConnectorConfig()
	{
		try {
			dcconfig = new FileInputStream("DataConnectorConfig.properties");
			props = new Properties();
			props.load(dcconfig);
			dcconfig.close();
		} catch (FileNotFoundException e) {
			// A missing or unreadable file surfaces as IllegalStateException, so getInstance fails
			// instead of returning an empty configuration.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	private DataConnectorConfig(String fileName)
	{
		try {
			dcconfig = new FileInputStream(fileName);
			props = new Properties();
			props.load(dcconfig);
			dcconfig.close();
			/*
			 * Removing trailing and leading spaces from properties file values
			 */
            for(String key:props.stringPropertyNames()){
                       // Only this constructor trims values; the default-file constructor keeps
                       // them as read.
                       String currProp=props.getProperty(key);
                       props.setProperty(key,currProp.trim());
            }
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private static DataConnectorConfig dcconf;
	public static DataConnectorConfig getInstance()
	{
		if(dcconf == null)
		{
			dcconf = new DataConnectorConfig();
			return dcconf;
		}
		else
			return dcconf;
	}
	public static DataConnectorConfig getInstance(String fileName)
	{
		if(dcconf == null)
		{
			dcconf = new DataConnectorConfig(fileName);
			return dcconf;
		}
		else
			return dcconf;
	}
	
	public String getKeyValue(String key)
	{
		// Returns null for a key that is not in the file.
		return props.getProperty(key);
	}
}
