/*
 * Checks SAPECCConnector against the gateway: paged fetches merged into one list, create and
 * delete, retries after a failed logon, and ending the process when a create can't log on. The
 * ending case runs through main in a child JVM started in the setup. It therefore runs alongside
 * the other tests, and its result is collected last.
 */
package test.dataconnector.sapconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.codehaus.jettison.json.JSONArray;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Processes;

/**
 * Against the SAP gateway part of the services stand-in, which answers two records a page.
 */
public class SAPECCConnectorTest {

	private CompletableFuture<Processes.Result> wrongPasswordCreate;

	/**
	 * A create with a wrong password, run in its own JVM because it ends the process.
	 */
	public static void main(String[] args) {
		// args[0] is the gateway base URL.
		new SAPECCConnector("clerk", "wrong", args[0]).createRecords("{\"OrderId\":\"4799\"}", "ZSALES_SRV/OrderSet");
	}

	@BeforeClass
	public void startAWrongPasswordCreate() throws Exception {
		wrongPasswordCreate = Processes.runAsync(Files.createTempDirectory("sap").toFile(), null,
				Processes.java(SAPECCConnectorTest.class.getName(), Processes.services() + "/sap/"));
	}

	private static String orderIds(SAPECCConnector sap) throws Exception {
		// The gateway answers two orders a page, so five orders here show that the connector
		// follows the pages into one Order array.
		JSONArray orders = sap.fetchRecords("ZSALES_SRV/OrderSet").getJSONObject("entry").getJSONArray("Order");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < orders.length(); i++)
			ids.append(orders.getJSONObject(i).getString("OrderId")).append(' ');
		// Joins the ids with single spaces, for example "4711 4712".
		return ids.toString().trim();
	}

	@Test
	public void ordersAreFetchedOverPagesCreatedAndDeleted() throws Exception {
		SAPECCConnector sap = new SAPECCConnector("clerk", "Sap#Pass1", Processes.services() + "/sap/");
		assertEquals(sap.connect().getJSONObject("logon").getString("status"), "success");
		assertEquals(orderIds(sap), "4711 4712 4713 4714 4715");
		assertEquals(sap.createRecords("{\"OrderId\":\"4716\",\"Customer\":\"Wonka\"}", "ZSALES_SRV/OrderSet"), 201);
		// Deletion goes to a separate delete path under the entity set.
		assertEquals(sap.deleteRecords("{\"OrderId\":\"4711\"}", "ZSALES_SRV/OrderSet/delete"), 200);
		// After 4711 is deleted and 4716 created, five orders remain, in order.
		assertEquals(orderIds(sap), "4712 4713 4714 4715 4716");
	}

	@Test
	public void aWrongPasswordIsRetriedThenGivesNoRecords() throws Exception {
		long start = System.currentTimeMillis();
		assertNull(new SAPECCConnector("clerk", "wrong", Processes.services() + "/sap/").fetchRecords("ZSALES_SRV/OrderSet"));
		// The null answer comes only after retries that take at least 40 seconds.
		assertTrue(System.currentTimeMillis() - start >= 40000);
	}

	/**
	 * Priority 1 runs this test after the others, which default to 0, so the child JVM has had
	 * time to finish.
	 */
	@Test(priority = 1)
	public void aCreateWhoseLogonsRunOutEndsTheRunWithExitCode1() throws Exception {
		Processes.Result run = wrongPasswordCreate.get();
		assertEquals(run.exitCode, 1, run.output);
		// After five failed logons the create prints this message and exits with code 1.
		assertTrue(run.output.contains("Session Key is not generated even after 5 attempts."), run.output);
	}
}
