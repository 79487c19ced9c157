/*
 * Sends create requests as JSON POSTs to a base URL; connect, fetch and delete return null or 0
 * without contacting anything. createRecords posts to baseURL plus query with a wildcard session
 * header. It treats 200, 201 and 204 as success and returns -1 for any other status.
 */
package test.dataconnector.sapconnector;

import java.util.HashMap;

import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.HTTPConnector;
import test.dataconnector.IDataConnector;

public class SAPCRMConnector implements IDataConnector {
	String username;
	String password;
	String baseURL;
	HTTPConnector httpConn=null;
	
	
	public SAPCRMConnector(String username, String password, String baseURL)
	{
		this.username=username;
		this.password =password;
		this.baseURL =baseURL;
	}

	@Override
	public JSONObject connect() throws Exception {
		return null;
	}

	@Override
	public JSONObject fetchRecords(String query) throws Exception {
		return null;
	}
	@Override
	public int createRecords(String data, String query) {
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("KonySAP-Session-Key","*");
		requestHeaders.put("Content-Type", "application/json");
		httpConn = new HTTPConnector("post", baseURL +query, requestHeaders);
		httpConn.sendRequest(data);
		int responsecode = httpConn.getResponseStatus();
		if( responsecode != 201 && responsecode != 204 && responsecode != 200)
			return -1;
		System.out.println("Posting of the service is complete.....Waiting for completiong of data creation");
		try {
			// Blocks the calling thread for 180000 ms, three minutes, so the backend can finish
			// creating the data before the status code is returned.
			Thread.sleep(180000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("CRM Data Creation Complete");
		return responsecode;
	}
	@Override
	public int deleteRecords(String data, String query) {
		return 0;
	}

}
