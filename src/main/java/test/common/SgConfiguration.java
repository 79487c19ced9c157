package test.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class SgConfiguration {
	FileInputStream sgconfig;
	Properties props;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SgConfiguration sgconf=null;
	
	private SgConfiguration() {
		// Reads sgconfig.properties from the working directory. Load errors are only printed; if
		// the file is missing, props stays null and getKeyValue throws NullPointerException.
		try {
			sgconfig=new FileInputStream("sgconfig.properties");
			props = new Properties();
			props.load(sgconfig);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static SgConfiguration getInstance(){
		if(sgconf!=null)
			return sgconf;
		else
			sgconf=new SgConfiguration();
		
		return sgconf;
	}

	public String getKeyValue(String key){
		return props.getProperty(key);
	}
	
	public boolean isIOS() throws Exception{
		// A missing mobileOS key yields null, which throws NullPointerException here. The
		// comparison ignores case.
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
