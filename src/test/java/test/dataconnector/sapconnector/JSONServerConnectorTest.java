/*
 * Checks JSONServerConnector queries against json-server, seeded with two books in a temporary
 * db.json, and checks the file writes of updateDB. Query answers wrap the matching array under
 * records.
 */
package test.dataconnector.sapconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Processes;

/**
 * Against json-server from npm on port 4000, the connector's fixed base URL.
 */
public class JSONServerConnectorTest {

	@BeforeClass
	public void startJsonServer() throws Exception {
		File db = new File(Files.createTempDirectory("jsonserver").toFile(), "db.json");
		FileUtils.writeStringToFile(db, "{\"books\":[{\"id\":1,\"title\":\"Dune\",\"author\":\"Frank Herbert\"},"
				+ "{\"id\":2,\"title\":\"Emma\",\"author\":\"Jane Austen\"}]}", "UTF-8");
		// The port is fixed rather than free because the connector's base URL names it.
		Processes.start(4000, null, "node", Processes.path("node_modules/json-server/lib/cli/bin.js"), db.getPath(), "--port", "4000");
	}

	@Test
	public void queriesAnswerTheMatchingRecords() throws Exception {
		JSONServerConnector books = new JSONServerConnector("books");
		// The query is a field filter; an empty query returns both books.
		JSONArray austen = books.queryJSON("author=Jane Austen").getJSONArray("records");
		assertEquals(austen.length(), 1);
		assertEquals(austen.getJSONObject(0).getString("title"), "Emma");
		assertEquals(books.queryJSON("").getJSONArray("records").length(), 2);
		// A collection the server lacks answers null.
		assertNull(new JSONServerConnector("magazines").queryJSON(""));
	}

	@Test
	public void updateDBReplacesTheNamedFile() throws Exception {
		File file = File.createTempFile("books", ".json");
		// Here the constructor argument is a file path, and updateDB overwrites that file.
		JSONServerConnector connector = new JSONServerConnector(file.getPath());
		connector.updateDB(new JSONArray("[{\"id\":3}]"));
		assertEquals(FileUtils.readFileToString(file, "UTF-8"), "[{\"id\":3}]");
		connector.updateDB(new JSONObject("{\"books\":[]}"));
		assertEquals(FileUtils.readFileToString(file, "UTF-8"), "{\"books\":[]}");
		// A value that is neither a JSON array nor a JSON object is written as {}; an empty string
		// gives the same.
		connector.updateDB(Integer.valueOf(7));
		assertEquals(FileUtils.readFileToString(file, "UTF-8"), "{}");
		connector.updateDB("");
		assertEquals(FileUtils.readFileToString(file, "UTF-8"), "{}");
	}
}
