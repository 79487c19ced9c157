/*
 * Selects a list box entry with the gesture each platform needs: on iOS the value is typed into
 * the first picker wheel and Done is tapped, and on Android or Windows Phone the entry is clicked
 * by name.
 */
package test.common;

import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.Gestures;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

public class ListBox extends AppElement{

	
	public ListBox(String listBoxid) throws Exception {
		super(listBoxid);
		}

	public static void selectFromListBox(String value) throws Exception {
		Driver driver = Driver.getInstance();

		if(SgCapabilities.amIiOS()) {
		((WebElement) driver.getAppy().findElements(By.className("UIAPickerWheel")).get(0)).sendKeys(value);
		SgElement.getSgElement("id", "Done", false).click();
		Thread.sleep(1000);
		}
		else if(SgCapabilities.amIAndroid() || SgConfiguration.getInstance().isWindowsPhone())
			Gestures.clickByName(value);
	}

	/**
	 * Only this instance method handles desktop: it clicks the element to open the dropdown,
	 * clicks the entry, then clicks the element again.
	 */
	public void selectLable(String value) throws Exception{
		Driver driver = Driver.getInstance();

		if(driver.sgCapabilities.isDesktop())
		{
			this.element.click();
			Gestures.clickByName(value);	
			this.element.click();// close the dropdown
		}
		else if(SgCapabilities.amIiOS()) {
		((WebElement) driver.getAppy().findElements(By.className("UIAPickerWheel")).get(0)).sendKeys(value);
		SgElement.getSgElement("id", "Done").click();
		Thread.sleep(1000);
		}
		else if(SgCapabilities.amIAndroid() || SgConfiguration.getInstance().isWindowsPhone())
			Gestures.clickByName(value);
	}
	
	
	
}
