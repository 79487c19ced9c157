/*
 * Checks MobileFabricConnector against the services process. It logs in through a user store and
 * through an external identity provider, then fetches, filters, creates, updates and deletes Order
 * records. Both helpers give the object service base URL and a login URL; the provider helper adds
 * a sign-in URL and two keys. A successful connect answers JSON with claims_value, which the
 * record calls that follow depend on.
 */
package test.dataconnector.mfconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import org.codehaus.jettison.json.JSONArray;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Processes;

/**
 * Against the fabric and Okta parts of the services stand-in.
 */
public class MobileFabricConnectorTest {

	private static final String ORDERS = "Orders/objects/Order";

	private String base;

	@BeforeClass
	public void startServices() throws Exception {
		base = Processes.services();
	}

	private MobileFabricConnector userStore(String password) {
		return new MobileFabricConnector("ann", password, base + "/fabric/services/data/v1/", base + "/fabric/authService/100000002/login");
	}

	private MobileFabricConnector okta(String password) {
		return new MobileFabricConnector("ann@example.com", password, base + "/fabric/services/data/v1/", base + "/okta/signin",
				base + "/fabric/authService/100000002/login?provider=okta", "5f2d8e0c41a9b7d36e1f0a2b9c8d7e6f", "c0ffee1234567890abcdef0987654321");
	}

	private static JSONArray records(MobileFabricConnector fabric, String customer) throws Exception {
		// Filters by customer with an OData $filter expression appended to the object path.
		return fabric.fetchRecords(ORDERS + "?$filter=customer eq '" + customer + "'").getJSONArray("records");
	}

	@Test
	public void userStoreLoginThenObjectServices() throws Exception {
		MobileFabricConnector fabric = userStore("Fabric#Pass1");
		assertTrue(fabric.connect().has("claims_value"));
		assertEquals(fabric.fetchRecords(ORDERS).getJSONArray("records").getJSONObject(0).getString("id"), "1");
		assertEquals(records(fabric, "Bob Roy").getJSONObject(0).getString("status"), "closed");

		// A create answers only the status 201, so the new record's id is found through the
		// customer filter.
		assertEquals(fabric.createRecords("{\"customer\":\"Dee Fox\",\"status\":\"open\"}", ORDERS), 201);
		String id = records(fabric, "Dee Fox").getJSONObject(0).getString("id");
		assertEquals(fabric.updateRecords("{\"id\":\"" + id + "\",\"status\":\"closed\"}", ORDERS), 200);
		assertEquals(records(fabric, "Dee Fox").getJSONObject(0).getString("status"), "closed");
		assertEquals(fabric.deleteRecords("{\"id\":\"" + id + "\"}", ORDERS), 200);
		assertEquals(records(fabric, "Dee Fox").length(), 0);
		// Deleting the same id a second time answers 404, because delete passes on the server's
		// status.
		assertEquals(fabric.deleteRecords("{\"id\":\"" + id + "\"}", ORDERS), 404);
	}

	@Test
	public void oktaLoginThenObjectServices() throws Exception {
		MobileFabricConnector fabric = okta("Okta#Pass1");
		assertTrue(fabric.connect().has("claims_value"));
		assertEquals(records(fabric, "Cy Park").getJSONObject(0).getString("id"), "3");
	}

	@Test
	public void wrongPasswordsGiveNoToken() throws Exception {
		MobileFabricConnector fabric = userStore("wrong");
		assertFalse(fabric.connect().has("claims_value"));
		// Without a token, fetchRecords answers null instead of throwing.
		assertNull(fabric.fetchRecords(ORDERS));
		assertFalse(okta("wrong").connect().has("claims_value"));
	}
}
