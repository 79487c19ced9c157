package test.dataconnector;

import org.codehaus.jettison.json.JSONObject;

/**
 * IDataConnector interface provides the Data access(read, update and delete) methods
* This interface must be implemented by all the classes which perform different kind of data access/manipulation methods
*/
public interface IDataConnector {
	/** <p> connect : connect method can be used to connect database/Services</p>
	 * @return JSONObject returns the data source connection information
	 * @throws Exception
	 */
	public JSONObject connect() throws Exception;

	/** <p>fetchRecords : Query request must be generated based on the data source type</p>
	 * @param query for database Query string, for services URL,Parameters
	 * @return JSONObject returns the response from the server
	 * @throws Exception
	 */
	public JSONObject fetchRecords(String query) throws Exception;

	/** <p>createRecords : Query request must be generated based on the data source type</p>
	 * @param object The data eith JSONOBject/HashMap/ String
	 * @param info For Database: account name, Services; Endpoint/ URL
	 * @return integer response status 
	 */
	public int createRecords(String object, String info);

	/** <p>deleteRecords : Query request must be generated based on the data source type</p>
	 * @param object The data eith JSONOBject/HashMap/ String
	 * @param info For Database: account name, Services; Endpoint/ URL
	 * @return integer response status 
	 */
	public int deleteRecords(String object, String info);
}
