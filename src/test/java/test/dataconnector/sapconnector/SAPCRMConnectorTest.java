/*
 * Checks lead creation by SAPCRMConnector against the services process, then reads the lead back
 * with SAPECCConnector. A successful post is followed by a long wait. So the post starts
 * asynchronously before the suite, and the test only collects its status.
 */
package test.dataconnector.sapconnector;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

import test.support.Processes;

public class SAPCRMConnectorTest {

	private static CompletableFuture<Integer> created;

	// after a successful post the connector waits three minutes, so this one is sent when the suite starts
	@BeforeSuite
	public void postALead() throws Exception {
		String base = Processes.services() + "/sap/";
		created = CompletableFuture.supplyAsync(() -> new SAPCRMConnector("clerk", "Sap#Pass1", base)
				.createRecords("{\"LeadId\":\"L-2\",\"Company\":\"Vandelay\"}", "ZCRM_SRV/LeadSet"));
	}

	@Test
	public void aLeadIsCreated() throws Exception {
		// get blocks until the create finishes; the new lead is at index 1 of the Lead array.
		assertEquals(created.get().intValue(), 201);
		SAPECCConnector sap = new SAPECCConnector("clerk", "Sap#Pass1", Processes.services() + "/sap/");
		assertEquals(sap.fetchRecords("ZCRM_SRV/LeadSet").getJSONObject("entry").getJSONArray("Lead").getJSONObject(1).getString("Company"), "Vandelay");
	}

	@Test
	public void aPostTheGatewayRefusesAnswersMinusOneAtOnce() throws Exception {
		// A post the gateway refuses must answer -1 within ten seconds, so the long wait comes
		// only after success.
		long start = System.currentTimeMillis();
		assertEquals(new SAPCRMConnector("clerk", "Sap#Pass1", Processes.services() + "/sap/").createRecords("{\"Company\":\"No id\"}", "ZCRM_SRV/LeadSet"), -1);
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
