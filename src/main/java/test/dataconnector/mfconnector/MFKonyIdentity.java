/*
 * Posts the username and password as JSON to the identity URL and returns the value inside
 * claims_token from the reply. It then sends the same request again; if that reply's text contains
 * "Unauthorized" or the send fails, login calls itself, up to five attempts.
 */
package test.dataconnector.mfconnector;

import com.squareup.okhttp.Response;

import java.util.HashMap;

import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.HTTPConnector;

/**
 * The Class MFKonyIdentity implements IMFIdentityHandler.
 *
 */
public class MFKonyIdentity implements IMFIdentityHandler{
	
	private String username,password,baseURL,identityURL;
	
	public MFKonyIdentity(String username, String password, String baseURL,
			String identityURL) {
		this.username=username;
		this.password=password;
		this.baseURL=baseURL;
		this.identityURL=identityURL;

	}


	/**
	 * Counts attempts across recursive calls; the last attempt sets it back to 1, so each login
	 * call gets all five.
	 */
	int timesOfsessionKey =1;

	/** <p> Method: to Log in, retrying up to 5 times</p>
	 * @return String claims token
	 * 
	 */
	@Override
	public String login(){
		HashMap<String,String> requestHeader = null;
		HTTPConnector httpConn = null;
		String claims_token=null;
		requestHeader = new HashMap<String, String>();
		requestHeader.put("Content-Type", "application/json");
		JSONObject claimsToken=null;
		JSONObject credentials=new JSONObject();
		try{
			credentials.put("userid", username);
			credentials.put("password", password);

			httpConn = new HTTPConnector("post",identityURL,requestHeader);
			httpConn.sendRequest(credentials.toString());
			// A body that is not JSON makes getResponseBodyJSON return null, so this throws
			// NullPointerException, caught below, leaving the token null.
			claimsToken = httpConn.getResponseBodyJSON().getJSONObject("claims_token");
			claims_token=claimsToken.getString("value");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(httpConn!=null)
		{
			try {
				// The builder still holds the POST body, so this re-posts the credentials; a
				// failed send returns null, making toString throw.
				Response response =  httpConn.sendRequest();
				if(response.toString().contains("Unauthorized")){
					throw new Exception("Invalid credentials");
				}
			}catch (Exception e2) {
				System.out.println("######Attempt No......."+timesOfsessionKey+"######");
				// On the fifth attempt the error is only printed and this call's token, possibly
				// null, is returned.
				if(timesOfsessionKey<5){
					timesOfsessionKey = timesOfsessionKey + 1;
					return login();
				} else {
					try {
						throw new Exception("Session Key is not generated even after 5 attempts.");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}			
		}
		timesOfsessionKey = 1;
		return claims_token;
		
	}

}
