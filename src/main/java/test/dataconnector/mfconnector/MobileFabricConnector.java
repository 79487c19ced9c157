package test.dataconnector.mfconnector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.HTTPConnector;
import test.dataconnector.IDataConnector;

/**
 * The Class MobileFabricConnector contains methods related to MobileFabric.
 * 
 */

public class MobileFabricConnector implements IDataConnector{
	IMFIdentityHandler identityHandler;
	/**
	 * An empty token means not connected; fetchRecords skips the call and returns null until
	 * connect succeeds.
	 */
	public String claims_token = "";
	private String baseURL;
	
	/**
	 * 
	 * <p>Constructor MobileFabricConnector for KONY project.</p>
	 * @param username_ Required username for KONY project
	 * @param password_ Required password for KONY project
	 * @param baseURL_ Required baseURL for Mobile fabric service calling
	 * @param LogonURL_ Required LogonURL for KONY project
	 */
	public MobileFabricConnector(String username_, String password_, String baseURL_, String LogonURL_){
		identityHandler = new MFKonyIdentity(username_,password_,baseURL_,LogonURL_);
		baseURL=baseURL_;
		
	}
	
	/**
	 * 
	 * <p>Constructor MobileFabricConnector for OKTA project.</p>
	 * @param username_ Required username for okta project
	 * @param password_ Required password for okta project
	 * @param baseURL_ Required baseURL for Mobile fabric service calling
	 * @param oktaLogonURL_ Required oktaLogonURL for okta project
	 * @param identityURL_ Required OktaAuthURL for okta project
	 * @param App_Key_ Required AppKey for Mobile Fabric service calling
	 * @param App_Secret_ Required App Secret for Mobile Fabric service calling
	 */
	public MobileFabricConnector(String username_, String password_, String baseURL_, String oktaLogonURL_ ,String identityURL_, String App_Key_, String App_Secret_){
		identityHandler = new MFOktaIdentity(username_, password_, baseURL_, oktaLogonURL_, identityURL_ , App_Key_ , App_Secret_);
		baseURL = baseURL_;
	}
	/** <p> Method: to Log in </p>
	 * @return JSONObject holding the claims token
	 * 
	 */
	@Override
	public JSONObject connect() throws Exception {
		try{
			// A null token from a failed login is stored as is, so fetchRecords then sends
			// requests with a null header value.
			claims_token = identityHandler.login();
			JSONObject js = new JSONObject();
			js.put("claims_value", claims_token);
			return js;

		}catch(Exception e){
			e.printStackTrace();
		}	
		return null;
	}
	
	/** <p>Method : fetchRecords</p>
	 * @param serviceurl
	 * @return JSONObject response
	 */
	@Override
	public JSONObject fetchRecords(String serviceurl) {

		JSONObject response = null;
		// Only URLs with a query part are encoded; the path is always left as given.
		if(serviceurl.contains("?"))
		{
			serviceurl= encodeQueryParameterizedURL(serviceurl);
		}
		try{

			if(!"".equals(claims_token))
			{
				HashMap<String,String> requestHeaders = new HashMap<String, String>();
				requestHeaders.put("X-Kony-Authorization", claims_token);
				requestHeaders.put("content-type", "application/json"); 
				// The service path is appended directly to baseURL, so one of them must supply the
				// joining slash.
				HTTPConnector httpconn = new HTTPConnector("get",baseURL+serviceurl,requestHeaders);
				httpconn.sendRequest(); 
				response =httpconn.getResponseBodyJSON();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/** <p>Method : createRecords</p>
	 * @param data, serviceurl
	 * @return response status code
	 */
	@Override
	public int createRecords(String data, String serviceurl) {

		if(serviceurl.contains("?")){
			serviceurl = encodeQueryParameterizedURL(serviceurl);
		}
		try{			
			HashMap<String,String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("X-Kony-Authorization", claims_token);
			requestHeaders.put("content-type", "application/json"); 
			HTTPConnector httpconn = new HTTPConnector("post",baseURL+serviceurl,requestHeaders);
			httpconn.sendRequest(data); 
			// Returns -1 when no response arrived, and 0 only when an exception escapes.
			return httpconn.getResponseStatus();

		}catch(Exception e) {
			e.printStackTrace();
			// The two matched messages end the whole JVM with exit code 1.
			if("Creating records through the service is getting failed".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
			}
			else if("Invalid credentials".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
			}
		}
		return 0;
	}


	/** <p>Method : updateRecords</p>
	 * @param data, serviceurl
	 * @return responsecode
	 */
	public int updateRecords(String data, String serviceurl) {

		if(serviceurl.contains("?")){
			serviceurl = encodeQueryParameterizedURL(serviceurl);
		}
		try{		
			HashMap<String,String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("X-Kony-Authorization", claims_token);
			requestHeaders.put("content-type", "application/json"); 
			HTTPConnector httpconn = new HTTPConnector("put",baseURL+serviceurl,requestHeaders);
			httpconn.sendRequest(data); 
			return httpconn.getResponseStatus();

		}catch(Exception e) {
			e.printStackTrace();
			if("updating records failed please check the payload".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
			}
			else if("Invalid credentials".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
			}
		}
		return 0;


	}
	/** <p>Method : deleteRecords</p>
	 * @param data, serviceurl
	 * @return response status code
	 */
	@Override
	public int deleteRecords(String data, String serviceurl) {

		if(serviceurl.contains("?"))
		{
			serviceurl= encodeQueryParameterizedURL(serviceurl);
		}
		try{		
			HashMap<String,String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("X-Kony-Authorization", claims_token);
			// Delete sends a form-encoded content type, but the body is still created as JSON by
			// HTTPConnector.
			requestHeaders.put("content-type", "application/x-www-form-urlencoded"); 
			requestHeaders.put("cache-control", "no-cache"); 

			HTTPConnector httpconn = new HTTPConnector("delete",baseURL+serviceurl,requestHeaders);
			httpconn.sendRequest(data); 
			return httpconn.getResponseStatus();

		}catch(Exception e) {
			e.printStackTrace();
			if("deleting records failed please check the payload".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
			}
			else if("Invalid credentials".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
			}
		}
		return 0;	

	}
	private  String encodeQueryParameterizedURL(String url){
		// Split at the first "?" only: a later "?" stays in the query, and a URL ending in "?"
		// gets an empty one.
		String[] urls = url.split("\\?", 2);
		return urls[0]+"?"+encodeURL(urls[1]);
	}
	private  String encodeURL(String url){
		try {
			// Single characters are replaced first, so "<=" and ">=" are already encoded and never
			// match; "%" and "&" are left as is so parameters stay split.
			String[] characters={"$"," ","<",">","@","<=",">=","~","`","{","}","[","]","|"};
			for(String i:characters){
				url = url.replace(i, URLEncoder.encode(i, "UTF-8"));
			}
		}  catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return url;
	}
}
