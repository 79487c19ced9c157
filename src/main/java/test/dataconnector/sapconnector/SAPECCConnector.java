/*
 * Talks to a session-based HTTP backend. connect() logs on with user, password and caller headers
 * and keeps the response in httpConn, and the session key read from that response goes with each
 * fetch, create or delete request. Each public operation logs on again first. fetchRecords follows
 * paged results and merges the pages into the first response, while createRecords and
 * deleteRecords both POST the data to baseURL plus query. Exhausted logon retries end the process
 * from the create and delete paths.
 */
package test.dataconnector.sapconnector;

import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.HTTPConnector;
import test.dataconnector.IDataConnector;

public class SAPECCConnector implements IDataConnector {
	private String username;
	private String password;
	private String baseURL;
	HTTPConnector httpConn=null;
	/**
	 * Static, so the retry count is shared by all instances. It is set back to 1 when a logon
	 * gets through or the retries run out, so each connect gets all five attempts.
	 */
	private static int timesOfsessionKey = 1;

	public SAPECCConnector(String username, String password, String baseURL) {
		this.username = username;
		this.password = password;
		this.baseURL = baseURL;
	}

	/**
	 * Returns the logon body as JSON when the status is 200 and null for any other status, which
	 * callers treat as a failed connection.
	 */
	@Override
	public JSONObject connect() throws Exception {
		LinkedHashMap<String, String> requestHeaders = new LinkedHashMap<String, String>();
		requestHeaders.put("KonySAP-User", username);
        requestHeaders.put("KonySAP-Request-Password", password);
        requestHeaders.put("KonySAP-Request-Caller-ID", "abcd");
        requestHeaders.put("Content-Type", "application/json");
		try {
    		httpConn = new HTTPConnector("get", baseURL+"logon", requestHeaders);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(httpConn!=null)
	    {
    	try {
			Response response = httpConn.sendRequest();
			if (response.toString().contains("Unauthorized"))
				throw new Exception("Invalid credentials");
		} catch (Exception e) {
			System.out.println("######Attempt No......."+timesOfsessionKey+"######");
			// Any exception in the send, including an Unauthorized response, is retried: attempts
			// 1 to 4 each wait 10 s and recurse. The fifth failure therefore comes after about 40
			// s of waiting, and that attempt resets the counter and throws.
			if(timesOfsessionKey < 5)
			{
				Thread.sleep(10000);
				timesOfsessionKey = timesOfsessionKey + 1;
				return connect();
			}
			timesOfsessionKey = 1;
			throw new Exception("Session Key is not generated even after 5 attempts.");
		}
		timesOfsessionKey = 1;
		if(httpConn.getResponseStatus() == 200)
			return httpConn.getResponseBodyJSON();
	    }
		return null;
	}

	@Override
	public JSONObject fetchRecords(String query) {
		JSONObject data = null;
		try {
			// Logging on first refreshes httpConn, from which getSessionKey reads the key.
			JSONObject connectionStatus = connect();
			if (connectionStatus == null) {
				System.out.println("Failed to connect to the SAP backend");
				return null;
			}
			try {
				data = sendFetchRequest(getSessionKey(), null, query);
			} catch (JSONException | IOException e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * The record list is the entry key whose value is a JSON array; if there are several, the last
	 * one iterated wins. While the headers carry the more-buffers flag, the latest page's buffer
	 * id requests the next page. Its rows are appended to the first page's array, which is what
	 * gets returned.
	 */
	private JSONObject sendFetchRequest(String sessionKey, String bufferId, String serviceCall) throws JSONException,
			IOException 
	{
		JSONObject data = fetchRequest(sessionKey, bufferId, serviceCall);
		JSONObject currentData = data;
		String entity=null;
		if (currentData != null) 
		{
			Iterator keysObject = data.getJSONObject("entry").keys();
			while(keysObject.hasNext()) 
			{
				String keyObject = (String) keysObject.next();
				if(data.getJSONObject("entry").get(keyObject).getClass().getName().equals("org.codehaus.jettison.json.JSONArray"))
					entity = keyObject;
			}
			while (moreRecordsAvailable(currentData)) 
			{
				bufferId = currentData.getJSONObject("entry").getJSONObject("headers")
						.getString("KonySAP-Response-Buffer-Id");
				currentData = fetchRequest(sessionKey, bufferId, serviceCall);
				// A failed page ends paging and returns the rows gathered so far.
				if (currentData == null)
					return data;
				JSONArray currentarray=  currentData.getJSONObject("entry").getJSONArray(entity);
				
				int alreadyExistingLength =  data.getJSONObject("entry").getJSONArray(entity).length();
				
				// With 100 rows already held and a page of 50, the new rows go to indices 100 to
				// 149.
				for(int i=0;i<currentarray.length();i++)
					data.getJSONObject("entry").getJSONArray(entity).put(alreadyExistingLength+i,currentarray.get(i));
			}
		}
		return data;
	}

	private JSONObject fetchRequest(String sessionKey, String bufferId, String serviceCall) {
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("KonySAP-Session-Key", sessionKey);
		requestHeaders.put("Content-Type", "application/json");
		// Only follow-up pages carry the buffer id header; the first request has none.
		if (bufferId != null)
			requestHeaders.put("KonySAP-Request-Buffer-Id", bufferId);
		HTTPConnector fetchRequest = null;
		try {
			fetchRequest = new HTTPConnector("get", baseURL + serviceCall, requestHeaders);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fetchRequest != null) {
			fetchRequest.sendRequest();
		}
		return fetchRequest.getResponseBodyJSON();
	}

	private boolean moreRecordsAvailable(JSONObject data) throws JSONException {
		// Only the presence of this header counts; its value is not read.
		if (data.getJSONObject("entry").getJSONObject("headers").has("KonySAP-Response-More-Buffers"))
			return true;
		else
			return false;
	}

	private String getSessionKey() {
		// Reads the key from the headers of the last logon held in httpConn. Returns null if there
		// is none or it did not return 200.
		if (httpConn != null && httpConn.getResponseStatus() == 200)
			return httpConn.getResponseHeaders().get("KonySAP-Session-Key");
		else
			return null;
	}

	@Override
	public int createRecords(String data, String query) {

		try 
		{
			JSONObject connectionStatus = connect();
			if (connectionStatus == null) {
				return -1;
			}
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("KonySAP-Session-Key", getSessionKey());
			requestHeaders.put("content-type", "application/json");
			HTTPConnector httpconn = new HTTPConnector("post", baseURL + query, requestHeaders);
			httpconn.sendRequest(data);
			// Returns the backend's HTTP status, whatever it is; -1 marks a failed logon or an
			// exception.
			return httpconn.getResponseStatus();
		} catch (Exception e) {
			e.printStackTrace();
			// Exhausting the logon retries or bad credentials ends the whole process with exit
			// code 1.
			if("Session Key is not generated even after 5 attempts.".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
				return -1;
			}
			if("Invalid credentials".equalsIgnoreCase(e.getMessage()))
				System.exit(1);
		}
		return -1;
	}

	@Override
	public int deleteRecords(String data, String query) {
		System.out.println("##################Data Deletion process Started##############");
		try 
		{
			JSONObject connectionStatus = connect();
			if (connectionStatus == null) {
				return -1;
			}
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			requestHeaders.put("KonySAP-Session-Key", getSessionKey());
			requestHeaders.put("content-type", "application/json");
			// Deletion is sent as the same kind of POST as createRecords, with the data as the
			// body.
			HTTPConnector httpconn = new HTTPConnector("post", baseURL + query, requestHeaders);
			httpconn.sendRequest(data);
			return httpconn.getResponseStatus();
		} catch (Exception e) {
			e.printStackTrace();
			// As in createRecords, running out of logon retries ends the process with exit code 1.
			if("Session Key is not generated even after 5 attempts.".equalsIgnoreCase(e.getMessage()))
			{
				System.exit(1);
				return -1;
			}
			if("Invalid credentials".equalsIgnoreCase(e.getMessage()))
				System.exit(1);
		}
		return -1;
	}

}
