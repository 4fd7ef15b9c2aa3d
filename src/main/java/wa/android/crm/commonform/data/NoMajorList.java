/*
 * Reads a record's sub list from the "nomajorobject" rows of a reply into NoMajorVO items.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A record's sub list as the server sends it ("nomajorobject" rows). */
public class NoMajorList implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<NoMajorVO> noMajorList = new ArrayList<NoMajorVO>();

	/** The rows; a list the screens may change (the preview drops its sixth row). */
	public List<NoMajorVO> getNoMajorList() {
		return noMajorList;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAttributes(Map map) {
		// Every call rebuilds the list, so a null map or a missing key leaves it empty.
		noMajorList = new ArrayList<NoMajorVO>();
		// The value must be a list of maps, or the cast throws.
		List<Map> rows = map == null ? null : (List<Map>) map.get("nomajorobject");
		if (rows != null) {
			for (Map m : rows) {
				NoMajorVO vo = new NoMajorVO();
				vo.setAttributes(m);
				noMajorList.add(vo);
			}
		}
	}
}
