/*
 * Reads records from a JSON HTTP server on localhost port 4000 and writes records to a local file.
 * queryJSON fetches the collection named dbName, optionally filtered by a query string, and wraps
 * the returned array under records. updateDB replaces the local file whose name is dbName with the
 * given JSON text.
 */
package test.dataconnector.sapconnector;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import test.dataconnector.HTTPConnector;
import test.dataconnector.IJSONConnector;

public class JSONServerConnector implements IJSONConnector {

    private String dbName;
    private String dbBaseUrl = "http://localhost:4000/";

    public JSONServerConnector(String dbName) {
        this.dbName = dbName;
    }

    @Override
    public JSONObject queryJSON(String query) {
        HashMap<String, String> headers = new HashMap<String, String>();

        JSONObject result = new JSONObject();
        HTTPConnector connection = null;
        JSONArray records = null;

        try {
            if (!query.equals("") && query != null) {
                query = "?" + query;
            }

            connection = new HTTPConnector("get", dbBaseUrl + dbName + query, headers);
            connection.sendRequest();

            // The response body must parse as a JSON array. Any request or parse error lands in
            // the catch, and the method returns null.
            records = new JSONArray(connection.getResponseBody());
            result.put("records", records);
            return result;
        } catch (Exception e) {
            System.out.println("Invalid URL: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void updateDB(Object allRecordsJSON) {

        if (allRecordsJSON.toString().isEmpty() || allRecordsJSON.toString() == null) {
            return;
        }
        try {
            File file = new File(dbName);
            if (file.exists()) {
                // The old file is removed so only the new JSON ends up in it.
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file);
            // Any value that is neither a JSONArray nor a JSONObject is written as {}.
            String data = "{}";
            if (allRecordsJSON instanceof JSONArray) {
                data = allRecordsJSON.toString();
            }
            if (allRecordsJSON instanceof JSONObject) {
                data = allRecordsJSON.toString();
            }
            fw.write(data);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
