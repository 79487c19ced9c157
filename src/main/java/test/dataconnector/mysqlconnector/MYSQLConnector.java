/*
 * Runs SQL against a MySQL database over JDBC and returns rows as JSON. connect() builds the JDBC
 * URL from the constructor values and keeps the open connection in conn. The query and update
 * paths share conn: each closes it after one statement and reopens it through connect() on the
 * next call. connect() must have run once before the first query, because the closed check reads
 * conn.
 */
package test.dataconnector.mysqlconnector;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.IDataConnector;

public class MYSQLConnector  implements IDataConnector{
	
	private String username;
	private String password;
	private String dbURL;
	private String schema;
	private String dbport;
	public Connection conn;

	
		public MYSQLConnector(String uname,String pwd,String schemaName,String dbIP,String dbPortNumber) {
		username = uname;
		password = pwd;
		dbURL = dbIP;
		schema = schemaName;
		dbport=dbPortNumber;
		
	}
	
	@Override
	public JSONObject connect() throws Exception {
		JSONObject status = new JSONObject();
		try {
			Class.forName("com.mysql.jdbc.Driver");
			String url="jdbc:mysql://" + dbURL +":"+ dbport +"/"+ schema;
			conn = DriverManager.getConnection(url, username, password);
			status.put("Status", "Success");
			
		} catch (Exception e) {
			e.printStackTrace();
			// Failures come back in the status object instead of being thrown, so callers must
			// check Status.
			status.put("Status", "Failure");
		}
	return status;
		
	}


	@Override
	public JSONObject fetchRecords(String query) throws Exception {
		ResultSet rs = null;
		// If the statement fails, the caller gets this empty object, which has no records key.
		JSONObject records = new JSONObject();
		if(conn.isClosed()){
			connect();

		}
		
		try (Statement st = conn.createStatement()) {
			rs = st.executeQuery(query);
			records = ConvertRStoJSON(rs);
			// Closing here sends the next call through the reconnect branch above.
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return records;	
	}
	
	public int updateRecords(String query) throws Exception{
			//update operation should go in here
		 	return executeUpdate(query);
	}
	/**
	 * Shared by create, delete and update, which pass on only the SQL text and not their data
	 * argument. Returns the affected row count, or 0 when the statement fails.
	 */
	private int executeUpdate(String query) throws Exception {
		int updatedrecords=0;
		if(conn.isClosed()){
			connect();
		}
		
		try (Statement st = conn.createStatement()) {
			updatedrecords = st.executeUpdate(query);
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updatedrecords;
	}

	@Override
	public int deleteRecords(String data, String query) {
		int deletedrecords=0;
		try {
			deletedrecords = executeUpdate(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedrecords;
	}

	@Override
	public int createRecords(String data, String query) {
		// insert operation should go in here
		
		int createdrecords=0;
		try {
			createdrecords = executeUpdate(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createdrecords;
	}
	
	 public JSONObject ConvertRStoJSON(ResultSet rs) throws Exception {
	       JSONObject records = new JSONObject();
		   JSONArray jsonArray = new JSONArray();
		  
		    while (rs.next()) 
		    {
		        int total_cols = rs.getMetaData().getColumnCount();
		        JSONObject obj = new JSONObject();
		        for (int i = 0; i < total_cols; i++) {
		        	// JDBC columns are 1-based, hence i + 1. Each value is read as a string and
		        	// keyed by its column label, so a row (id=7, name=Ann) becomes
		        	// {"id":"7","name":"Ann"}.
		        	obj.put(rs.getMetaData().getColumnLabel(i + 1), rs.getString(i + 1));		            	
		        }
		        jsonArray.put(obj);		       
		    }
		    // With no rows the result is {"records":[]}.
		    records.put("records", jsonArray);
		    System.out.println("***************************** record that is returning from converttojson******************"+records);
		    return records;
	    }

	

}
