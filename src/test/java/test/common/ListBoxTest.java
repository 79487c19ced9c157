/*
 * Checks that ListBox picks an entry by its shown text: selecting "Chile" on the lists screen must
 * log one click on the checked text view with that label.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static test.support.Device.ID;

import org.testng.annotations.Test;

import test.support.Device;

public class ListBoxTest {

	@Test
	public void entriesAreClickedByName() throws Exception {
		Device.open("src/test/resources/screens/lists.xml");
		new ListBox(ID + "country").selectLable("Chile");
		// The app-start line comes first because nothing reads the log between opening the session
		// and the click.
		assertEquals(Device.log(), "app " + new java.io.File("src/test/resources/screens/lists.xml").getAbsolutePath()
				+ " started\nclick android.widget.CheckedTextView 'Chile'");
	}
}
