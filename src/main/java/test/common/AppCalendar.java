package test.common;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Each calendar keeps the navigation elements that its constructor found inside its own widget.
 */
public class AppCalendar extends AppElement {
	

	WebElement prevMonth;
	WebElement nextMonth;
	WebElement monthYearLabel;
	WebElement dateCell;

	// Windows
	private SgElement dayScroll;
	private SgElement monthScroll;
	private SgElement yearScroll;
	
	public AppCalendar(String id) throws Exception {
		super(id);
		element = SgElement.getSgElement("id", id);

		// Browser is checked first. On Android and iOS the first label and the first two buttons
		// inside the widget are taken as header, previous and next.
		if(SgCapabilities.amIOnBrowser()){
			monthYearLabel = SgElement.getSgElement("xpath",
					"//*[@class='-kony-w-c-cell -kony-w-c-yemo  -kony-w-c-yemo-skin']");
			prevMonth = SgElement.getSgElement("xpath",
					"//*[@class='-kony-w-c-prev-nav-left-link']");
			nextMonth = SgElement.getSgElement("xpath",
					"//*[@class='-kony-w-c-next-nav-right-link']");
		}else if(SgConfiguration.getInstance().isAndroid()){
			monthYearLabel=element.findElementsByClassName(
					"android.widget.TextView").get(0);
			prevMonth=element.findElementsByClassName(
					"android.widget.Button").get(0);
			nextMonth=element.findElementsByClassName(
					"android.widget.Button").get(1);
		}else if(SgConfiguration.getInstance().isIOS()){
			monthYearLabel=element.findElementsByClassName(
					"UIAStaticText").get(0);
			prevMonth=element.findElementsByClassName(
					"UIAButton").get(0);
			nextMonth=element.findElementsByClassName(
					"UIAButton").get(1);
		}
	}

	/**
	 * Windows Phone only. The Canvas scrollers are taken by index: month 0, day 1, year 2.
	 */
	public AppCalendar() throws Exception {
		if(SgConfiguration.getInstance().isWindowsPhone()){
			dayScroll=SgElement.getSgElements("class", "System.Windows.Controls.Canvas").get(1);
			monthScroll=SgElement.getSgElements("class", "System.Windows.Controls.Canvas").get(0);
			yearScroll=SgElement.getSgElements("class", "System.Windows.Controls.Canvas").get(2);
		}
	}

	/**
	 * Function to click a given date from the Calendar
	 * 
	 * @param day
	 *            Numerical value of the date. Eg: 15
	 * @param month
	 *            Numerical value of the month. Eg: 1 for January
	 * @param year
	 *            Numerical value of the year. Eg: 2016
	 * @return boolean always false.
	 * @note - The next/previous month buttons are clicked until the given
	 *       month/year is displayed, then the day is clicked. On Windows Phone
	 *       the day, month and year scrollers are set instead.
	 */
		public boolean clickDate(int day, int month, int year) throws Exception {
			
			if(!SgConfiguration.getInstance().isWindowsPhone()){
			// "Index0" pads the list so indexOf returns 1 for January, matching the month
			// argument.
			String monthNames[] = { "Index0", "January", "February", "March", "April", "May",
					"June", "July", "August", "September", "October",
					"November", "December" };
			String currentDate[] = getMonthYear();
			// Each pass moves one month and waits 500 ms. For example, going from month 3 to month
			// 1 of the next year takes 10 next clicks.
			while (true) {
				int cur_month = ArrayUtils.indexOf(monthNames,
						currentDate[0].trim());
				// The year is the second header token. The browser header is split on a comma, the
				// native one on whitespace.
				int cur_year = Integer.parseInt(currentDate[1].trim());
				if ((year == cur_year) && (month == cur_month)) {
					clickDay(day);
					return false;
				}

				else if ((year > cur_year)
						|| ((year == cur_year) && (month > cur_month))) {
					nextMonth.click();
					Thread.sleep(500);
					currentDate = getMonthYear();
					continue;
				} else {
					prevMonth.click();
					Thread.sleep(500);
					currentDate = getMonthYear();
					continue;
				}

			}
		}

			else{
				// Each scroller's shown value is read and stepped to the target: day, then month,
				// then year, with 1 s between.
				List<WebElement> dayslst = dayScroll.findElements(By.className("System.Windows.Controls.StackPanel"));
				List<WebElement> monthlst = monthScroll.findElements(By.className("System.Windows.Controls.StackPanel"));
				List<WebElement> yearlst = yearScroll.findElements(By.className("System.Windows.Controls.StackPanel"));

				String currentDay=getCurrent(dayslst);
				String currentMonth=getCurrent(monthlst);
				String currentYear=getCurrent(yearlst);
				
				set(dayScroll, day,Integer.parseInt(currentDay));
				Thread.sleep(1000);
				set(monthScroll, month,Integer.parseInt(currentMonth));
				Thread.sleep(1000);
				set(yearScroll, year,Integer.parseInt(currentYear));
				Thread.sleep(1000);
				return false;
				}
		}
		
		
		
		
		

	// Steps the scroller towards the target value, at most two entries per click
	private void set(SgElement ele,int set,int current) throws Exception{
		ele.click();
		while(true){
			if(set==current){
				// Entries are named with two digits, so 7 is clicked as "07".
				if((""+current).length()==1){
					SgElement.getSgElement("name", "0"+current, false).click();
					return;
				}
				else{
					SgElement.getSgElement("name", ""+current, false).click();
					return;
				}
			}
			
			else if(set<current){
				// Steps by 2 while the gap is at least 2, otherwise by 1. Going from 10 to 5
				// clicks "08", "06", then "05".
				if(current-set>=2){
					current=current-2;
				}
				else{
					current=current-1;
				}
				if(("" + current).length() == 1) {
					SgElement.getSgElement("name", "0"+current, false).click();
					continue;
				}
				else{
					SgElement.getSgElement("name", ""+current, false).click();
					continue;
				}
			}
			
			else if(set>current){
				if(set-current>=2){
					current=current+2;
				}
				else{
					current=current+1;
				}
				if((""+current).length()==1){
					SgElement.getSgElement("name", "0"+current, false).click();
					continue;
				}
				else{
					SgElement.getSgElement("name", ""+current, false).click();
					continue;
				}
			}
		}
	}
	
	
	
	/**
	 * Function clicks (select) the given day from the displayed Calendar. The
	 * function uses Java Calendar to find the day of week for the given date.
	 * However it's the caller's responsibility to make sure the correct month
	 * and year are displayed in the calendar for the call to work.
	 * 
	 * @param day
	 *            Numerical value of the date. Eg: 15
	 */
		public void clickDay(int day) throws Exception {

			// Zero-based (January is 0), which matches the month numbering Calendar.set expects.
			String monthNames[] = { "January", "February", "March", "April", "May",
					"June", "July", "August", "September", "October",
					"November", "December" };
			String cd[] = getMonthYear();
			int cur_month = ArrayUtils
					.indexOf(monthNames, cd[0].trim());
			int cur_year = Integer.parseInt(cd[1].trim());

			Calendar cal = Calendar.getInstance();
			cal.set(cur_year, cur_month, 1);
			// Cell index is (day - 1) plus DAY_OF_WEEK of the 1st, with Sunday as 1. Day 15 in a
			// month whose 1st is Wednesday (4) gives 14 + 4 = 18. The browser id adds 7 more
			// ("-kony-w-c-cell-25"), while Android uses RelativeLayout index 18.
			int date = day - 1;
			
			if (SgCapabilities.amIOnBrowser()) {
				date = date + cal.get(Calendar.DAY_OF_WEEK);
				String dayID = "-kony-w-c-cell-" + (date + 7);
				dateCell = SgElement.getSgElement("id", dayID);
			}else if(SgConfiguration.getInstance().isAndroid()) {
				date = date + cal.get(Calendar.DAY_OF_WEEK);
				dateCell = element.findElementsByClassName(
						"android.widget.RelativeLayout").get(date);
			}else if(SgConfiguration.getInstance().isIOS()) {
				// iOS cells are named dd/MM/yyyy, so the month goes back to 1-based. Day 5 with
				// month index 2 gives "05/03/" followed by the year.
				String label = "";
				cur_month++;
				if (day < 10)
					label += "0";
				label += (day + "");
				label += "/";
				if (cur_month < 10)
					label += "0";
				label += (cur_month + "");
				label += "/";
				label += (cur_year + "");
				dateCell=element.findElementByName(label);
			}

			dateCell.click();
			System.out.println("Date selected");

		}

	// Get the current month and year value displayed in the calendar
		private String[] getMonthYear() throws Exception {
			
			String value[];
			if(SgCapabilities.amIOnBrowser()){
				value = monthYearLabel.getText().split(",");			
			}else{
				// The native label is looked up again on every call instead of reusing the one
				// from the constructor.
				if(SgConfiguration.getInstance().isAndroid()) {
					monthYearLabel=element.findElementsByClassName(
					"android.widget.TextView").get(0);
				}else if(SgConfiguration.getInstance().isIOS()){
					monthYearLabel=element.findElementsByClassName(
							"UIAStaticText").get(0);
				}
			value = monthYearLabel.getText().split("\\s+");
			}
			return value;
		}

		// Returns the text of the first displayed entry of a Windows Phone scroller
		private String getCurrent(List<WebElement> lst) throws Exception{
			// Returns null off Windows Phone or when no entry is shown. Integer.parseInt then
			// throws NumberFormatException.
			if(SgConfiguration.getInstance().isWindowsPhone()){
				for(int i=0;i<lst.size();i++){
					if(lst.get(i).isDisplayed()){
						List<WebElement> textlst=lst.get(i).findElements(By.className("System.Windows.Controls.TextBlock"));
						return textlst.get(0).getText();
					}
				}
			}
			return null;
		}
		
}
