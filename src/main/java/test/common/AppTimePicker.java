package test.common;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.WebElement;

/**
 * On Android, TextViews are read by fixed index: hour 2, minute 7, period 12. The entries at
 * index±1 act as step buttons. On iOS, values are typed into wheels 0, 1 and 2.
 */
public class AppTimePicker extends AppElement{
	
	List<WebElement> picker;
	
	public AppTimePicker(String id) throws Exception {
		super(id);
		if(SgConfiguration.getInstance().isAndroid()){
		picker=element.findElementsByClassName("android.widget.TextView");
		}else{
			picker=element.findElementsByClassName("UIAPickerWheel");
		}
	}
	
	/**
	 * Function to set the value of the TimePicker with the given hour, minute and period
	 * @param hours
	 * @param minutes
	 * @param periods
	 */
	
	public void setTime(String hours, String minutes, String periods) throws Exception{
		setHour(hours);
		setMinute(minutes);
		setPeriod(periods);
	}
	
	public void setHour(String hours) throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			setInPickerAndroid(2,hours);
		}else{
			setInPickerIOS(0, hours);
		}
	}
	
	public void setMinute(String minutes) throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			setInPickerAndroid(7,minutes);
		}else{
			setInPickerIOS(1, minutes);
		}
		
	}
	
	public void setPeriod(String periods) throws Exception{
		if(SgConfiguration.getInstance().isAndroid()){
			setInPickerAndroid(12,periods);
		}else {
			setInPickerIOS(2,periods);
		}
		
	}
	
	
	private void setInPickerAndroid(int index, String target) throws Exception{
		
		String value=picker.get(index).getText();
		// Stops on the same text or, for hour and minute, the same number ("05" is 5). The numeric
		// value picks the direction. "AM" steps via index+1 and any other period via index-1,
		// waiting 500 ms per click. A value the picker shows twice means the wanted one is out of
		// its reach.
		Set<String> shown=new HashSet<String>();
		while(!(value.equals(target))){
			if(!shown.add(value)){
				throw new Exception("The picker cannot show "+target+"; it is back at "+value);
			}
			if(value.equals("AM") || value.equals("PM") ){
				if(value.equals("AM")){
					picker.get(index+1).click();
				}
				else{
					picker.get(index-1).click();
				}
				Thread.sleep(500);
				value=picker.get(index).getText();
			}
			else{	
				// Non-numeric hour or minute text throws NumberFormatException.
				if(Integer.parseInt(value)==Integer.parseInt(target)){
					break;
				}
				if(Integer.parseInt(value)<Integer.parseInt(target)){
					picker.get(index+1).click();
				}
				else{
					picker.get(index-1).click();
				}
				Thread.sleep(500);
				value=picker.get(index).getText();
			}
		}
	}
	
	private void setInPickerIOS(int index, String target) throws Exception{
		picker.get(index).sendKeys(target);
	}
	
	public String getTime() throws Exception{
		String time;
		if(SgConfiguration.getInstance().isAndroid()){
			time=picker.get(2).getText()+":"+picker.get(7).getText()+" "+picker.get(12).getText();
		}else{
			time=picker.get(0).getText()+":"+picker.get(1).getText()+" "+picker.get(2).getText();
		}
		
		return time;
	}
	
}
