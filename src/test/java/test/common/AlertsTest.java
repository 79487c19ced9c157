/*
 * Checks Alerts against the alert screen that Device.open loads from an XML file: reading the
 * message and a button label, and clicking buttons, which Device records in a log that is read
 * back as text.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import org.kony.qa.stargate.wrappers.appy.StargateException;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Device;

public class AlertsTest {

	private static final String CANCEL = "click android.widget.Button#android:id/button2 'Cancel'";

	@BeforeClass
	public void openAlert() throws Exception {
		Device.open("src/test/resources/screens/alert.xml");
	}

	@Test
	public void messageAndButtonsAreRead() throws Exception {
		assertTrue(Alerts.validateAlertMsg("order SAVED"));
		assertFalse(Alerts.validateAlertMsg("Order failed"));
		assertTrue(Alerts.validateAlertButton("OK"));
	}

	@Test
	public void buttonsAreClicked() throws Exception {
		// Read first to discard earlier entries; the exact match below needs the log to hold only
		// these three clicks.
		Device.log();
		Alerts.acceptAlert();
		Alerts.declineAlert();
		Alerts.btnClickLable("Cancel");
		// acceptAlert clicks button1 labelled OK, while declineAlert and a click by the label
		// Cancel both click button2.
		assertEquals(Device.log(), "click android.widget.Button#android:id/button1 'OK'\n" + CANCEL + "\n" + CANCEL);
		// No button is labelled Retry, so the click by label throws StargateException.
		expectThrows(StargateException.class, () -> Alerts.btnClickLable("Retry"));
	}
}
