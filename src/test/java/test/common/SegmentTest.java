/*
 * Checks Segment over the orders list of the lists screen: finding a row by its label, clicking a
 * row, and gathering every row's label while scrolling. One Segment is shared by the class, so the
 * setup and the scrolling test read the log first and their assertions see only what follows.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static test.support.Device.ID;

import java.util.Arrays;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Device;

public class SegmentTest {

	private Segment orders;

	@BeforeClass
	public void openLists() throws Exception {
		Device.open("src/test/resources/screens/lists.xml");
		orders = new Segment(ID + "orders", ID + "orderName");
		Device.log();
	}

	@Test
	public void rowsAreFoundByLabelAndIndex() throws Exception {
		// Index 1 is the second row, and a label that no row shows answers -1.
		assertEquals(orders.getSegRowIndexWithLabel("Order 18"), 1);
		assertEquals(orders.getSegRowIndexWithLabel("Order 99"), -1);

		orders.clickSegRowElementbyLabel("Order 18");
		String row = "android.widget.TextView#" + ID + "orderName 'Order 18'";
		// Clicking a row logs a tap at the row's point, then the click itself.
		assertEquals(Device.log(), "tap at 360,800 on " + row + "\nclick " + row);
	}

	@Test
	public void completeDataIsGatheredWhileScrolling() throws Exception {
		Device.log();
		assertEquals(orders.getCompleteSegmentData(), Arrays.asList("Order 17", "Order 18", "Order 19", "Order 20", "Order 21"));
		String up = "swipe from 540,1175 to 540,725\n", down = "swipe from 540,545 to 540,1355";
		// Gathering takes two upward swipes and then two downward ones, and the five labels come
		// back in list order with none repeated.
		assertEquals(Device.log(), up + up + down + "\n" + down);
	}
}
