/*
 * Builds an XML screen with two identical calendars, loads it with Device.open, and checks that
 * AppCalendar.clickDate steps the shown month with the next and prev buttons before clicking the
 * right one of 42 day cells. Each month label starts at March 2026, and its values attribute lists
 * every month from 2025 to 2027 in order, which the buttons move through by their step attribute.
 * assertPicked reads the clicks back from Device's log.
 */
package test.common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static test.support.Device.ID;

import java.io.File;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import test.support.Device;

public class AppCalendarTest {

	@BeforeClass
	public void openCalendar() throws Exception {
		// 36 labels such as January 2025, joined with a bar, in calendar order.
		StringBuilder months = new StringBuilder();
		for (int year = 2025; year <= 2027; year++)
			for (Month month : Month.values())
				months.append(months.length() == 0 ? "" : "|").append(month.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + year);
		// two calendars on one screen, the second one's names ending in 2
		StringBuilder screen = new StringBuilder("<hierarchy>");
		for (String calendar : new String[] { "", "2" }) {
			screen.append("<android.widget.LinearLayout resource-id=\"" + ID + "calendar" + calendar
					+ "\" bounds=\"[0,0][1080,1920]\"><android.widget.TextView resource-id=\"" + ID + "monthYear" + calendar
					+ "\" text=\"March 2026\" values=\"" + months + "\"/>");
			for (String button : new String[] { "prev" + calendar + "\" step=\"-1", "next" + calendar + "\" step=\"1" })
				screen.append("<android.widget.Button step-target=\"" + ID + "monthYear" + calendar + "\" resource-id=\"" + ID + button + "\"/>");
			// 42 cells, six rows of seven, numbered from 0.
			for (int cell = 0; cell < 42; cell++)
				screen.append("<android.widget.RelativeLayout resource-id=\"" + ID + "cell" + cell + "\"/>");
			screen.append("</android.widget.LinearLayout>");
		}
		File file = File.createTempFile("calendar", ".xml");
		FileUtils.writeStringToFile(file, screen + "</hierarchy>", "UTF-8");
		Device.open(file.getPath());
	}

	/**
	 * Limit -1 keeps trailing empty pieces, so a click at the very end of the log is still
	 * counted; the log must end with the click on the expected cell.
	 */
	private static void assertPicked(String log, int nextClicks, int previousClicks, int cell) {
		assertEquals(log.split("Button#" + ID + "next", -1).length - 1, nextClicks, log);
		assertEquals(log.split("Button#" + ID + "prev", -1).length - 1, previousClicks, log);
		assertTrue(log.endsWith("click android.widget.RelativeLayout#" + ID + "cell" + cell), log);
	}

	@Test(timeOut = 60000)
	public void datesInTheShownMonthLaterAndInAnEarlierYear() throws Exception {
		AppCalendar calendar = new AppCalendar(ID + "calendar");
		// Puts a second calendar on screen; its prev2 and next2 buttons would also match the
		// counts below, so they stay correct only if clickDate uses the first calendar's buttons.
		new AppCalendar(ID + "calendar2");
		Device.log();
		calendar.clickDate(15, 3, 2026); // 1 March 2026 is a Sunday
		assertPicked(Device.log(), 0, 0, 15);
		calendar.clickDate(20, 5, 2026); // 1 May 2026 is a Friday
		// The cell is the day plus the weekday of the month's first day, counting Sunday as 0: 15
		// + 0 = 15, 20 + 5 = 25 and 5 + 1 = 6. March to May takes two next clicks.
		assertPicked(Device.log(), 2, 0, 25);
		calendar.clickDate(5, 12, 2025); // 1 December 2025 is a Monday
		// May 2026 back to December 2025 passes April, March, February and January, so five prev
		// clicks.
		assertPicked(Device.log(), 0, 5, 6);
		// The label now reads December 2025, so stepping really moved the shown month.
		assertEquals(new AppElement(ID + "monthYear").getText(), "December 2025");
	}
}
