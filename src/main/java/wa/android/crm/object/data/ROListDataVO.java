/*
 * Parses the related-record kinds of a detail reply into RelateShowItem entries, in reply order,
 * each reading its own map.
 */
package wa.android.crm.object.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The related-record kinds of a detail, from a reply's "relateobjlist": {"relateobj": [...]}.
 */
public class ROListDataVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<RelateShowItem> rolist = new ArrayList<RelateShowItem>();

	public List<RelateShowItem> getRolist() {
		return rolist;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// The list is replaced on each call, so a second parse does not keep the kinds from an
		// earlier one.
		rolist = new ArrayList<RelateShowItem>();
		for (Map m : MapReader.maps(map, "relateobj")) {
			RelateShowItem item = new RelateShowItem();
			item.setAttributes(m);
			rolist.add(item);
		}
	}
}
