/*
 * Loads sgconfig.properties once into a lazily created shared instance and answers setting lookups
 * and mobile platform checks from it.
 */
package test.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SgConfiguration {
	FileInputStream sgconfig;
	Properties props;
	private static SgConfiguration sgconf=null;
	
	private SgConfiguration() {
		// Reads sgconfig.properties from the working directory. A missing or unreadable file
		// throws, so no instance without settings is kept and the next getInstance tries again.
		try {
			sgconfig=new FileInputStream("sgconfig.properties");
			props = new Properties();
			props.load(sgconfig);
			sgconfig.close();
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static SgConfiguration getInstance(){
		if(sgconf!=null)
			return sgconf;
		else
			sgconf=new SgConfiguration();
		
		return sgconf;
	}

	/**
	 * Returns null for a key absent from the file.
	 */
	public String getKeyValue(String key){
		return props.getProperty(key);
	}
	
	/**
	 * The three platform checks compare mobileOS ignoring case, so at most one can be true; if
	 * mobileOS is not set, getKeyValue returns null and the call throws NullPointerException.
	 */
	public boolean isIOS() throws Exception{
		String mobileOS=getKeyValue("mobileOS");
		if(mobileOS.equalsIgnoreCase("iOS"))
			return true;
		else
			return false;
	}
	
	public boolean isAndroid() throws Exception{
		String mobileOS=getKeyValue("mobileOS");
		if(mobileOS.equalsIgnoreCase("Android"))
			return true;
		else
			return false;
	}
	
	public boolean isWindowsPhone() throws Exception{
		String mobileOS=getKeyValue("mobileOS");
		if(mobileOS.equalsIgnoreCase("Windows"))
			return true;
		else
			return false;
	}
	
}
