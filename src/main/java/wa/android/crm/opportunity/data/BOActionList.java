/*
 * Parses a reply's action list: setAttributes builds one BOAction per map under "boaction",
 * keeping the reply's order, and fills each action from its map.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The actions of a reply's "boactionlist": {"boaction": [{type, name, paramitem}, ...]}.
 */
public class BOActionList implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<BOAction> actionlist = new ArrayList<BOAction>();

	public List<BOAction> getActionlist() {
		return actionlist;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A new list on every call, so a second parse replaces the earlier actions rather than
		// adding to them.
		actionlist = new ArrayList<BOAction>();
		for (Map m : MapReader.maps(map, "boaction")) {
			BOAction action = new BOAction();
			action.setAttributes(m);
			actionlist.add(action);
		}
	}
}
