/*
 * Keeps a record's attachments as plain string maps read from the reply's "attach" entries.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The attachments of a record: for each its id, name and type.
 */
public class CFAttachListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Map<String, String>> attachlist = new ArrayList<Map<String, String>>();

	/** Reads {attach:[{id, name, type, ...}]}. */
	public void setAttributes(Map map) {
		// Clearing first means repeated reads replace the attachments rather than add to them.
		attachlist.clear();
		for (Map<?, ?> m : MapReader.maps(map, "attach")) {
			addAttach(m);
		}
	}

	private void addAttach(Map m) {
		Map<String, String> a = new HashMap<String, String>();
		for (Object k : m.keySet()) {
			Object v = m.get(k);
			// Only string values are kept; numbers, nested maps and other types are dropped from
			// the attachment's map.
			if (v instanceof String) {
				a.put((String) k, (String) v);
			}
		}
		attachlist.add(a);
	}

	public List<Map<String, String>> getAttachlist() {
		return attachlist;
	}

	/** The attachments' names, in order. */
	public List<String> getNames() {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> a : attachlist) {
			// A missing name gives "", so the names stay index-aligned with attachlist.
			names.add(a.get("name") == null ? "" : a.get("name"));
		}
		return names;
	}
}
