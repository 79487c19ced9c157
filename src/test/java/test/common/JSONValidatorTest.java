/*
 * Checks JSONValidator on Jettison JSON built from one two-record orders document: lookups by
 * dotted key through arrays, record counts and record comparison, replacing every value of a key,
 * single values and object lookup by value, and reading JSON from a file.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.testng.annotations.Test;

public class JSONValidatorTest {

	/**
	 * Two records, each with an id, a nested customer name and a status, plus a top-level count;
	 * all values are strings.
	 */
	private static final String ORDERS = "{\"records\":[{\"id\":\"1\",\"customer\":{\"name\":\"Ann\"},\"status\":\"open\"},"
			+ "{\"id\":\"2\",\"customer\":{\"name\":\"Bob\"},\"status\":\"closed\"}],\"count\":\"2\"}";

	@Test
	public void fetchMultipleValuesFollowsDottedKeysThroughArrays() throws Exception {
		JSONValidator validator = new JSONValidator();
		// Each dotted part is looked up in turn, and an array is followed into every element, so
		// one name per record comes back in array order; an unknown key gives an empty list.
		assertEquals(validator.FetchMultipleValues(new JSONObject(ORDERS), "records.customer.name"), Arrays.asList("Ann", "Bob"));
		assertEquals(validator.FetchMultipleValues(new JSONObject(ORDERS), "records.status"), Arrays.asList("open", "closed"));
		assertEquals(validator.FetchMultipleValues(new JSONObject(ORDERS), "records.missing").size(), 0);
	}

	@Test
	public void recordCountAndRecordsCompare() throws Exception {
		JSONValidator validator = new JSONValidator();
		JSONObject target = new JSONObject(ORDERS);
		assertTrue(validator.recordCountCheck(new JSONObject(ORDERS), target));
		// Two records against one makes the count check false.
		assertFalse(validator.recordCountCheck(new JSONObject("{\"records\":[{\"id\":\"1\"}]}"), target));

		// By these cases, keys and values match regardless of case, clos matches closed, pending
		// matches no record, one differing field fails, and fields found only in the target, such
		// as address, are ignored.
		assertTrue(new JSONValidator().recordsCompare(new JSONObject("{\"records\":[{\"STATUS\":\"CLOSED\"}]}"), target));
		assertTrue(new JSONValidator().recordsCompare(new JSONObject("{\"records\":[{\"status\":\"clos\"}]}"), target));
		assertFalse(new JSONValidator().recordsCompare(new JSONObject("{\"records\":[{\"status\":\"pending\"}]}"), target));
		assertFalse(new JSONValidator().recordsCompare(new JSONObject("{\"records\":[{\"city\":\"Oslo\",\"qty\":\"7\"}]}"),
				new JSONObject("{\"records\":[{\"city\":\"Bergen\",\"qty\":\"7\"}]}")));
		assertTrue(new JSONValidator().recordsCompare(new JSONObject("{\"records\":[{\"id\":\"1\",\"name\":\"Ann\"}]}"),
				new JSONObject("{\"records\":[{\"id\":\"1\",\"name\":\"Ann\",\"address\":{\"city\":\"Oslo\"}}]}")));
	}

	@Test
	public void updateJSONReplacesEveryLeafOfTheKey() throws Exception {
		// Both records' status change, while count keeps its value.
		JSONObject updated = new JSONValidator().updateJSON("status", "archived", new JSONObject(ORDERS));
		assertEquals(updated.getJSONArray("records").getJSONObject(0).getString("status"), "archived");
		assertEquals(updated.getJSONArray("records").getJSONObject(1).getString("status"), "archived");
		assertEquals(updated.getString("count"), "2");
	}

	@Test
	public void singleValueObjectByValueAndFile() throws Exception {
		JSONValidator validator = new JSONValidator();
		JSONObject orders = new JSONObject(ORDERS);
		assertEquals(validator.FetchSingleValue(orders, "count"), "2");
		JSONArray records = orders.getJSONArray("records");
		// The record whose status is closed is returned, and null when no record has the value.
		assertEquals(validator.FetchObjectByValue(records, "status", "closed").getString("id"), "2");
		assertNull(validator.FetchObjectByValue(records, "status", "pending"));

		File file = File.createTempFile("orders", ".json");
		// Line breaks after each comma make the file span several lines, which filetoJSONConvert
		// must still read as one document.
		FileUtils.writeStringToFile(file, ORDERS.replace(",", ",\n"), "UTF-8");
		assertEquals(validator.filetoJSONConvert(file.getPath()).getJSONArray("records").length(), 2);
	}

	@Test(expectedExceptions = JSONException.class)
	public void fetchSingleValueOfAnAbsentKeyThrows() throws Exception {
		// An absent key throws JSONException rather than returning null.
		new JSONValidator().FetchSingleValue(new JSONObject(ORDERS), "absent");
	}
}
