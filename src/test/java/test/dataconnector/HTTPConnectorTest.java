/*
 * Exercises HTTPConnector against a json-server process on a free port, seeded with one book, and
 * against a port where nothing listens. The helper send builds each connector with an Origin
 * header. It then chooses the form of sendRequest that takes a body or the one that takes none.
 */
package test.dataconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.Test;

import test.support.Processes;

public class HTTPConnectorTest {

	private static HTTPConnector send(String verb, String url, String body) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Origin", "http://qa.example");
		HTTPConnector connector = new HTTPConnector(verb, url, headers);
		// Only null selects the form without a body; an empty string still goes through the body
		// form, as the DELETE below uses.
		if (body == null)
			connector.sendRequest();
		else
			connector.sendRequest(body);
		return connector;
	}

	@Test
	public void everyVerbWithHeadersAndBodies() throws Exception {
		File db = File.createTempFile("books", ".json");
		FileUtils.writeStringToFile(db, "{\"books\":[{\"id\":1,\"title\":\"Dune\"}]}", "UTF-8");
		int port = Processes.freePort();
		Processes.start(port, null, "node", Processes.path("node_modules/json-server/lib/cli/bin.js"), db.getPath(), "--port", String.valueOf(port));
		String books = "http://localhost:" + port + "/books";

		HTTPConnector post = send("POST", books, "{\"title\":\"Ubik\"}");
		assertEquals(post.getResponseStatus(), 201);
		// json-server sends the request's Origin back as the allowed origin.
		assertEquals(post.getResponseHeaders().get("Access-Control-Allow-Origin"), "http://qa.example");
		// The new record's id comes from the POST answer; with one book already seeded it is 2, as
		// the GET below shows.
		String ubik = books + "/" + post.getResponseBodyJSON().getInt("id");
		assertEquals(send("put", ubik, "{\"title\":\"Ubik\",\"author\":\"Philip K. Dick\"}").getResponseStatus(), 200);
		// The PATCH answer still carries the author that the PUT set, so PATCH adds the year
		// without dropping other fields.
		assertEquals(send("Patch", ubik, "{\"year\":1969}").getResponseBodyJSON().getString("author"), "Philip K. Dick");
		assertEquals(send("get", ubik, null).getResponseBody(), "{\n  \"title\": \"Ubik\",\n  \"author\": \"Philip K. Dick\",\n  \"id\": 2,\n  \"year\": 1969\n}");
		assertEquals(send("DELETE", ubik, "").getResponseStatus(), 200);
	}

	@Test
	public void aServerThatDoesNotAnswer() throws Exception {
		// freePort answers a port that was free a moment ago, so nothing listens there.
		HTTPConnector connector = new HTTPConnector("get", "http://127.0.0.1:" + Processes.freePort() + "/books", null);
		// When no connection can be made, sendRequest and every response getter answer null, and
		// the status is -1.
		assertNull(connector.sendRequest());
		assertEquals(connector.getResponseStatus(), -1);
		assertNull(connector.getResponseBody());
		assertNull(connector.getResponseBodyJSON());
		assertNull(connector.getResponseHeaders());
	}
}
