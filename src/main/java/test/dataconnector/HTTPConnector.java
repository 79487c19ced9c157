package test.dataconnector;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;

/**
* HTTPConnector class helps to make http/https service calls using the okHTTP libraries
* It retrieves the Responses on successful API calls
*/
public class HTTPConnector {
	/** request variable is for making the service call by adding the URL and Headers
	*/
	private  Request.Builder request;
	/**
	 * Stays null when the verb matches none of the five names, so sendRequest(String) then throws
	 * a NullPointerException.
	 */
	private String requestType;
	/** response variable is for writing the returned response from Service call **/
	private Response response;
	private  OkHttpClient client;
	MediaType JSON;


	/** 
	 * <p>Constructor HTTPConnector.</p>
	 * @param type required request verb GET/ PUT/ POST/ DELETE/ PATCH
	 * @param url Required URL for calling the service 
	 * @param requestHeader Headers need to be pass in the HashMap 
	 */
	public HTTPConnector(String type, String url,HashMap<String,String> requestHeader) {
		// Matching ignores case, so "Get" and "GET" both give "GET"; a null type throws here.
		if(type.equalsIgnoreCase("get")){
			requestType="GET";
		}
		if(type.equalsIgnoreCase("post")){
			requestType="POST";
		}
		if(type.equalsIgnoreCase("put")){
			requestType="PUT";
		}
		if(type.equalsIgnoreCase("patch")){
			requestType="PATCH";
		}
		if(type.equalsIgnoreCase("delete")){
			requestType="DELETE";
		}
		
		// An invalid or null URL makes the builder throw, so no connector is built.
		request = new Request.Builder().url(url);
		//Adding headers to the request
		if(requestHeader != null)
		{
			Set<String> keys = requestHeader.keySet();
			for (String key : keys) {

				// addHeader appends rather than replaces, so each map entry becomes its own header
				// line.
				request.addHeader(key, requestHeader.get(key));
			}
		}
	
		
	
	}
	/** <p> sendRequest method : This method pass the payload with POST, PUT, PATCH, DELETE Methods</p>
	 * @param dataToPost Pass the payload json to HTTP/HTTPS service
	 * @return Response after the successful request
	 * 
	 */
	public Response sendRequest(String dataToPost) {
		// Only the four body verbs attach the payload; for GET the payload is ignored and the
		// builder keeps its default GET.
		if(request !=null &&  (requestType.equals("POST")|| requestType.equals("PUT") || requestType.equals("PATCH") || requestType.equals("DELETE")))
		{
			// Every body is sent as UTF-8 JSON whatever headers the caller passed.
			JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, dataToPost);
			if(requestType.equals("POST"))
			request.post(body);
			if(requestType.equals("PUT"))
			request.put(body);
			if(requestType.equals("PATCH"))
			request.patch(body);
			if(requestType.equals("DELETE"))
			request.delete(body);
			

		}
		
		// The body goes through the same send path as a bodyless call, so a failure also gives
		// null here.
		return sendRequest();
		
	}
	/** <p> sendRequest : executes the built request</p>
	 * @return Response : the Response after making the HTTP/s service call, or null if it could not be sent
	 */
	public Response sendRequest(){
		// Each call builds a fresh client and resends the builder, so calling this twice sends the
		// request twice.
		client = new OkHttpClient();
		if (request != null){
			response =null;
			try {
				// Replaces the stored response; the getters below read only the most recent send.
				response = client.newCall(request.build()).execute();
			} catch (IOException e) {
				System.out.println("Unable to send the request: "+e.getMessage());
				// On a network failure response stays null, so the getters then return null or -1.
				return null;
			}
			return response;
		}
		return null;
	}
	/** <p> This method : Used to get the Response Body in String</p>
	 * @return String returns response body in string form
	 */
	public String getResponseBody(){
		if(response != null){
			System.out.println(response.code());
			// A response served wholly from cache has no network response and yields null here.
			if(response.networkResponse() != null ){
				String result=new String();
					try {
						// The body can be read only once; a second call gets an exception and
						// returns the empty string.
						result = response.body().string();	
					} catch (IOException e) {
						e.printStackTrace();
					}
				return result;
			}
			else{
				return null;
			}			
		}
		else{
			return null;
		}
	}
	/** <p> getResponseBodyJSON method : Used to get the Response Body in JSON format</p>
	 * @return JSONObject returns response body in json form
	 */
	public JSONObject getResponseBodyJSON(){	
		try {
			// Any parse failure, including a null or empty body, is swallowed and returns null.
			return new JSONObject(getResponseBody());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	/**
	 * 
	 * @return Status code of the http(s) request
	 */
	public int getResponseStatus(){
		if(response != null){
			return response.code();
		}
		// -1 signals that no response was ever received.
		return -1;
	}


	/** <p>This Method Takes the Headers from the HTTPResponse and returns in HashMap format</p>
	 * @return HashMap : Response Headers in HashMap format
	 */
	public HashMap<String,String> getResponseHeaders(){
		if(response!=null){
			HashMap<String,String> headers = new HashMap<String, String>();
			Headers header=response.headers();
			for(int i=0; i<header.size();i++){
				// Repeated header names keep only the last value.
				headers.put(header.name(i), header.value(i));
			}
			return headers;
		}
		else{
			return null;
		}
	}
}
