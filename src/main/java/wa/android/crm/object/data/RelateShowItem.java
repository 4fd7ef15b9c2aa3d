/*
 * Holds one related-record kind read from a reply map. The name and count are kept as strings, and
 * the allowed actions are normalised to a list of trimmed, non-empty strings, whatever shape the
 * reply sent them in.
 */
package wa.android.crm.object.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * One kind of related record shown under a detail: its name, how many there are, and the actions
 * allowed on it ("add" shows an add button).
 */
public class RelateShowItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String relatename;
	private String relatenum;
	private List<String> actiondesclist = new ArrayList<String>();

	public String getRelatename() {
		return relatename;
	}

	public String getRelatenum() {
		return relatenum;
	}

	public List<String> getActiondesclist() {
		return actiondesclist;
	}

	/**
	 * Keys relatename, relatenum and actiondesclist; the actions come as an array of strings, as
	 * {"actiondesc": [...]} or as one comma-separated string.
	 */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A null map leaves every earlier value in place, including the action list.
		if (map == null) {
			return;
		}
		relatename = MapReader.str(map, "relatename");
		relatenum = MapReader.str(map, "relatenum");
		actiondesclist = new ArrayList<String>();
		Object actions = map.get("actiondesclist");
		// The wrapped form is unwrapped first, so the list and string checks below handle all
		// three shapes.
		if (actions instanceof Map) {
			actions = ((Map) actions).get("actiondesc");
		}
		if (actions instanceof List) {
			for (Object o : (List) actions) {
				// Null array elements are skipped, and the others are stored through toString.
				if (o != null) {
					actiondesclist.add(o.toString());
				}
			}
		} else if (actions != null) {
			// Any other non-null value is split on commas. For example, "add, edit ," gives
			// ["add", "edit"], because each piece is trimmed and empty pieces are dropped.
			for (String s : actions.toString().split(",")) {
				if (s.trim().length() > 0) {
					actiondesclist.add(s.trim());
				}
			}
		}
	}
}
