package test.common;

import java.util.List;

import org.kony.qa.stargate.logger.SgLog;
import org.kony.qa.stargate.wrappers.appy.Driver;
import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.kony.qa.stargate.wrappers.appy.StargateException;
import org.kony.qa.stargate.wrappers.appy.Wait;
import org.openqa.selenium.Alert;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Alert helpers for the test framework that branch on browser, iOS, Android or Windows Phone.
 */
public class Alerts
{
	/**
	 * return true if the alert messaged matches.
	 * <p>
	 * On Windows Phone it checks that an element named msg is visible.
	 * 
	 * @param msg
	 *            msg.
	 * @return boolean
	 * @throws Exception
	 *             throws.
	 */
	public static Boolean validateAlertMsg(String msg) throws Exception
	{

		// Windows Phone reads no alert text; it only checks visibility by name.
		if (SgConfiguration.getInstance().isWindowsPhone())
		{
			if (AppElement.isElementVisible("name", msg))
				return true;
			else
				return false;
		}

		String popUpText = getPopUpText();
		// Comparison ignores case and surrounding whitespace.
		if (!popUpText.trim().equalsIgnoreCase(msg.trim()))
			return false;
		return true;
	}

	/**
	 * Alert text.
	 * 
	 * @return AlertText.
	 * @throws Exception
	 *             Exception.
	 */
	private static String getPopUpText() throws Exception
	{

		SgLog.entry("Entered: getPopUpText");
		Driver driver = Driver.getInstance();

		if (SgCapabilities.amIOnBrowser())
		{
			// Waits at most 2 seconds; on timeout WebDriverWait throws before the null check
			// below.
			WebDriverWait wait = new WebDriverWait(driver.getAppy(), 2);
			wait.until(ExpectedConditions.alertIsPresent());
			Alert alert = driver.getAppy().switchTo().alert();
			if (alert != null)
			{
				SgLog.info("Popup Opned: Getting text");
				SgLog.exit("Exit: getPopUpText");
				return alert.getText();
			}
			else
			{
				throw new StargateException("Alert not found");
			}
		}
		else if (SgCapabilities.amIiOS())
		{
			try
			{
				Wait.waitForEnable("class", "StaticText", 5);
				// Index 1 takes the second StaticText, so the first one is skipped. Fewer than two
				// elements leads to "Alert not found".
				String alertText = SgElement.getSgElements("class", "StaticText").get(1).getText();
				SgLog.info("Alert Text : " + alertText);
				return alertText;
			}
			catch (Exception e)
			{
				throw new StargateException("Alert not found");
			}
		}
		else
		{
			// An enabled FrameLayout is taken as a sign that an alert is showing. The first
			// TextView is read as its text.
			boolean isAlert = Wait.waitForEnable("class", "android.widget.FrameLayout");
			if (isAlert)
			{
				SgElement textViewElement = SgElement.getSgElement("class", "android.widget.TextView");
				return textViewElement.getText();
			}
			else
			{
				throw new StargateException("Alert not found");
			}
		}

	}

	/**
	 * checks if the button with the given name is displayed.
	 * 
	 * @param btnName
	 *            name
	 * @return btn true/false.
	 * @throws Exception
	 *             Exception.
	 */
	public static Boolean validateAlertButton(String btnName) throws Exception
	{
		// If the element is not found, the result depends on how getSgElement handles the false
		// flag.
		SgElement appText = SgElement.getSgElement("name", btnName, false);
		if (appText.isDisplayed())
			return true;
		else
			return false;
	}

	/**
	 * Clicks the button with the given label if it is displayed.
	 * 
	 * @param label
	 *            label.
	 * @throws Exception
	 *             Exception.
	 */
	public static void btnClickLable(String label) throws Exception
	{
		try
		{
			SgElement appText = SgElement.getSgElement("name", label, false);
			if (appText.isDisplayed())
			{
				new AppElement("name", label).click();
			}
		}
		catch (Exception e)
		{
			System.out.println("###  No Element present with name : " + label);
			throw e;
		}
	}

	/**
	 * Accepts the alert by clicking its second button, or the only one if
	 * there is just one. On a browser the page's alert is accepted.
	 * 
	 * @throws Exception
	 *             Exception.
	 */
	public static void acceptAlert() throws Exception
	{
		String buttonClassName = null;
		if (SgCapabilities.amIOnBrowser())
		{
			Driver.getInstance().getAppy().switchTo().alert().accept();
			return;
		}
		if (SgConfiguration.getInstance().isAndroid())
		{
			buttonClassName = "android.widget.Button";
		}
		else if (SgConfiguration.getInstance().isIOS())
		{
			buttonClassName = "Button";
		}
		else if (SgConfiguration.getInstance().isWindowsPhone())
		{
			buttonClassName = "System.Windows.Controls.Button";
		}
		List<AppElement> lst = AppElement.getElementlistByClassName(buttonClassName);

		// With two or more buttons, index 1 is treated as the accept button.
		if (lst.size() > 1)
		{
			lst.get(1).click();
		}
		else
		{
			lst.get(0).click();
		}
	}

	/**
	 * Declines the alert: on a browser dismisses the page's alert, on Android
	 * clicks the negative button, elsewhere the first button.
	 * 
	 * @throws Exception
	 *             Exception.
	 */
	public static void declineAlert() throws Exception
	{
		if (SgCapabilities.amIOnBrowser())
		{
			Driver.getInstance().getAppy().switchTo().alert().dismiss();
		}
		else if (SgConfiguration.getInstance().isAndroid())
		{
			// button2 is the Android resource id used here for the negative button.
			SgElement.getSgElement("id", "android:id/button2", false).click();
		}
		else if (SgConfiguration.getInstance().isIOS())
		{
			List<AppElement> lst = AppElement.getElementlistByClassName("Button");
			lst.get(0).click();
		}
		else if (SgConfiguration.getInstance().isWindowsPhone())
		{
			List<AppElement> lst = AppElement.getElementlistByClassName("System.Windows.Controls.Button");
			lst.get(0).click();
		}

	}

}
