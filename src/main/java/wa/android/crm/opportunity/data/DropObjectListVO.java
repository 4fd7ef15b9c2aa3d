/*
 * Parses a reply's drop objects: setAttributes fills a fresh list with one DropObjectVO per map
 * under "dropobject". getReasonlist returns that list as it stands.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The drop objects of a reply's "dropobjectlist": {"dropobject": [{id, objectname}, ...]}.
 */
public class DropObjectListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DropObjectVO> list = new ArrayList<DropObjectVO>();

	public List<DropObjectVO> getReasonlist() {
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// Replaced on each call, so parsing again drops the earlier entries.
		list = new ArrayList<DropObjectVO>();
		for (Map m : MapReader.maps(map, "dropobject")) {
			DropObjectVO vo = new DropObjectVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}
}
