package test.dataconnector.sapconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import org.codehaus.jettison.json.JSONArray;
import org.testng.annotations.Test;

import test.support.Processes;

/**
 * Against the SAP gateway part of the services stand-in, which answers two records a page.
 */
public class SAPECCConnectorTest {

	private static String orderIds(SAPECCConnector sap) throws Exception {
		JSONArray orders = sap.fetchRecords("ZSALES_SRV/OrderSet").getJSONObject("entry").getJSONArray("Order");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < orders.length(); i++)
			ids.append(orders.getJSONObject(i).getString("OrderId")).append(' ');
		return ids.toString().trim();
	}

	@Test
	public void ordersAreFetchedOverPagesCreatedAndDeleted() throws Exception {
		SAPECCConnector sap = new SAPECCConnector("clerk", "Sap#Pass1", Processes.services() + "/sap/");
		assertEquals(sap.connect().getJSONObject("logon").getString("status"), "success");
		assertEquals(orderIds(sap), "4711 4712 4713 4714 4715");
		assertEquals(sap.createRecords("{\"OrderId\":\"4716\",\"Customer\":\"Wonka\"}", "ZSALES_SRV/OrderSet"), 201);
		assertEquals(sap.deleteRecords("{\"OrderId\":\"4711\"}", "ZSALES_SRV/OrderSet/delete"), 200);
		assertEquals(orderIds(sap), "4712 4713 4714 4715 4716");
	}

	@Test
	public void aWrongPasswordIsRetriedThenGivesNoRecords() throws Exception {
		long start = System.currentTimeMillis();
		assertNull(new SAPECCConnector("clerk", "wrong", Processes.services() + "/sap/").fetchRecords("ZSALES_SRV/OrderSet"));
		assertTrue(System.currentTimeMillis() - start >= 40000);
	}
}
