/*
 * A serializable listing entry. The key and description rows are written to the .item file; the
 * listing sets the screen name and file path.
 */
package wa.android.localstorage;

import java.io.Serializable;
import java.util.List;

/**
 * One local draft as LocalStorageUtil lists it: its key (a saving screen keeps one draft per key),
 * its description rows (time, title, and e.g. the customer), the screen that opens it and the
 * file that holds it.
 */
public class DataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemKey;

	private List<String> descData;

	/**
	 * className and filePath are left unset when saving. getDataFromCache fills them from the
	 * folder name and the .data file's path.
	 */
	String className;

	String filePath;

	DataItem(String itemKey, List<String> descData) {
		this.itemKey = itemKey;
		this.descData = descData;
	}

	public String getItemKey() {
		return itemKey;
	}

	public List<String> getDescData() {
		return descData;
	}

	/** The full name of the screen that opens the draft. */
	public String getClassName() {
		return className;
	}

	/** The file that holds the draft. */
	public String getFilePath() {
		return filePath;
	}
}
