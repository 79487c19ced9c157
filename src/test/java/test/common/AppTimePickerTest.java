/*
 * Checks AppTimePicker on the time picker screen loaded from an XML file, which each test reopens
 * so both start from 10:30 AM. setTime steps hour, minute and AM/PM until each matches, setHour
 * finds 09 as the shown 9, and a minute the picker cannot reach throws and leaves the time as it
 * was.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;
import static test.support.Device.ID;

import org.testng.annotations.Test;

import test.support.Device;

public class AppTimePickerTest {

	@Test
	public void timeIsSteppedUpAndDownUntilItMatches() throws Exception {
		Device.open("src/test/resources/screens/timepicker.xml");
		AppTimePicker picker = new AppTimePicker(ID + "time");
		assertEquals(picker.getTime(), "10:30 AM");
		picker.setTime("8", "32", "PM");
		assertEquals(picker.getTime(), "8:32 PM");
		picker.setTime("11", "31", "AM");
		assertEquals(picker.getTime(), "11:31 AM");
		assertEquals(new AppElement(ID + "hour").getText(), "11");
	}

	/**
	 * The time limit makes the test fail rather than wait on without end.
	 */
	@Test(timeOut = 30000)
	public void aNumberWrittenOtherwiseIsFoundAndOneOutOfReachFails() throws Exception {
		Device.open("src/test/resources/screens/timepicker.xml");
		AppTimePicker picker = new AppTimePicker(ID + "time");
		picker.setHour("09");
		assertEquals(picker.getTime(), "9:30 AM");
		expectThrows(Exception.class, () -> picker.setMinute("45"));
		assertEquals(picker.getTime(), "9:30 AM");
	}
}
