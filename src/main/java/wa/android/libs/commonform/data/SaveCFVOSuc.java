/*
 * Reads a save reply into the saved record's id and a list of ItemCollectVO, one per map under
 * itemcollect, kept in the reply's order.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reply to a form save ("saveformdata" / "saverelatedata"): the saved record's id and its
 * fields ({id, itemcollect:[{key, value}]}).
 */
public class SaveCFVOSuc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private List<ItemCollectVO> list = new ArrayList<ItemCollectVO>();

	public void setAttributes(Map<?, ?> map) {
		// The list is reset before the null check, so a null map yields an empty list while the id
		// keeps its previous value.
		list = new ArrayList<ItemCollectVO>();
		if (map == null) {
			return;
		}
		id = MapReader.str(map, "id");
		for (Map<?, ?> m : MapReader.maps(map, "itemcollect")) {
			ItemCollectVO vo = new ItemCollectVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}

	public String getId() {
		return id;
	}

	public List<ItemCollectVO> getList() {
		return list;
	}
}
