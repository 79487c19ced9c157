package test.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kony.qa.stargate.wrappers.appy.SgCapabilities;
import org.kony.qa.stargate.wrappers.appy.SgElement;
import org.openqa.selenium.By;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;

/**********************************************
 * File Name        : Segment.java
 * 
 * Description      : Class for file with wrapper function for segment component
 * 
 * 
 ***********************************************/

public class Segment extends AppElement {

	/**
	 * Filled once in the constructor, from the rows the segment shows at that moment.
	 */
	List<SgElement> segRowIdentifierElements = new ArrayList<SgElement>();
	String segIdentifier;
	String segRowIdentifier;

	public Segment(String segId, String rowIdentifierElementId) throws Exception {
		super(segId);
		this.segIdentifier = segId;
		this.segRowIdentifier = rowIdentifierElementId;

		List<WebElement> elementList;
		// On iOS rows match any element whose name contains the id. Elsewhere the id must match
		// exactly.
		if (SgCapabilities.amIiOS()) {
			elementList = element
					.findElements(By.xpath("//*[contains(@name,'" + rowIdentifierElementId + "')]"));
		} else {
			elementList = element.findElements(By.id(rowIdentifierElementId));
		}

		for (int i = 0; i < elementList.size(); i++) {
			segRowIdentifierElements.add(new SgElement(elementList.get(i), driver.getAppy()));
		}
	}

	/*
	 * This will take the label of the segment row and will do a click on the row
	 * 
	 */
	public void clickSegRowElementbyLabel(String label) throws Exception {

		SgElement element = getElementWithLabel(label);
		// On Android the tap goes to the row's centre point. Elsewhere the element is clicked
		// directly.
		if (SgConfiguration.getInstance().isAndroid()) {
			Point pt = element.getCenter();
			clickOnPoint(pt.getX(), pt.getY());
		} else
			element.click();
	}

	/**
	 * Returns the first row with exactly this text, or null. With null, clickSegRowElementbyLabel
	 * throws NullPointerException.
	 */
	private SgElement getElementWithLabel(String label) {
		Iterator<SgElement> itr = segRowIdentifierElements.iterator();
		while (itr.hasNext()) {
			SgElement element = itr.next();
			if (element.getText().equals(label)) {
				return element;
			}
		}
		return null;
	}

	/*
	 * This Function will return the AppElement corresponding to the segment row
	 * identifier with index(Note: index starting from 0)
	 */
	public AppElement getElementWithIndex(int index) throws Exception {
		// The index is zero-based. An index past the captured rows throws
		// IndexOutOfBoundsException.
		return new AppElement(segRowIdentifierElements.get(index));
	}

	/*
	 * This function will return the AppElements corresponding to the segment row
	 * identifier
	 */
	public List<AppElement> getIdentifierElement() throws Exception {
		List<AppElement> identifierElements = new ArrayList<AppElement>();
		Iterator<SgElement> itr = segRowIdentifierElements.iterator();
		while (itr.hasNext()) {
			SgElement element = itr.next();
			identifierElements.add(new AppElement(element));
		}

		return identifierElements;
	}

	public int getSegRowIndexWithLabel(String label) throws Exception {

		for (int i = 0; i < segRowIdentifierElements.size(); i++) {
			if (segRowIdentifierElements.get(i).getText().equals(label)) {
				return i;
			}
		}

		return -1;
	}

	// Collects row labels while scrolling, then scrolls back to the start
	public List<String> getCompleteSegmentData() throws Exception {
		List<String> data = new ArrayList<String>();
		int scrollCount = 0;
		int add = 0;

		// At most four passes. A pass that adds no new label ends the loop. Labels are
		// deduplicated by text, so equal labels appear once. For example, new labels in passes 0
		// and 1 but none in pass 2 give scrollCount 2: two swipes up, then two swipes down.
		// Each pass finds the rows again, so rows scrolled into view are read too.
		for (scrollCount = 0; scrollCount < 4; scrollCount++) {

			add = 0;
			List<SgElement> rows = new Segment(segIdentifier, segRowIdentifier).segRowIdentifierElements;
			for (int i = 0; i < rows.size(); i++) {
				if (!isAlreadyPresent(rows.get(i).getText(), data)) {
					data.add(rows.get(i).getText());
					add++;
				}
			}
			if (add == 0)
				break;
			swipeUp(50);
		}
		// Swipes back down once for every swipe up made above.
		for (int j = scrollCount; j > 0; j--)
			swipeDown(90);

		return data;

	}

	private static boolean isAlreadyPresent(String value, List<String> data) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Counts only the rows captured by the constructor.
	 */
	public int getSegmentSizeVisibleOnScreen() {
		return segRowIdentifierElements.size();
	}

}
