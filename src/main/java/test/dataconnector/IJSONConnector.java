package test.dataconnector;

import org.codehaus.jettison.json.JSONObject;

/** IJSONConnector interface declares the JSON object Query and InsertRecords methods
* Implementing class should have the record insert code for data source
*/
public interface IJSONConnector {

	/** <p> Query the JSON response for the a pattern :This method can be used as per the available JSONObject
	 * @param pattern
	 * @returns JSONObject : it returns columnValue for the corresponding column names given in function
	 */
	public  JSONObject queryJSON(String pattern);
	/** <p> This method Insert the database records</p>
	 * @param record
	 *
	 */
	public  void updateDB(Object record);

}
