/*
 * Serializable holder for one field, filled from a reply map. The screens show itemname as the
 * label and displayvalue as the text.
 */
package wa.android.Contacts.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One shown field of a person in the address book: its key, its label and the value shown. A
 * person's first item is the name.
 */
public class ItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private String itemname;
	private String displayvalue;

	/**
	 * Missing keys leave the field null; a value that is not a String throws ClassCastException.
	 */
	public void setAttributes(Map map) {
		itemkey = (String) map.get("itemkey");
		itemname = (String) map.get("itemname");
		displayvalue = (String) map.get("displayvalue");
	}

	public String getItemkey() {
		return itemkey;
	}

	public String getItemname() {
		return itemname;
	}

	public String getDisplayvalue() {
		return displayvalue;
	}
}
