/*
 * Turns the type part of a server reply into a serializable list of base customer types, building
 * one BaseCustomTypeVO per map and letting each fill in its own id and name.
 */
package wa.android.crm.customer.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * One page of base customer types, a reply's "basecustyplist": {"basecustype": [{id, name}, ...]}.
 */
public class BaseCustomTypeListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<BaseCustomTypeVO> basecustyplist;

	public List<BaseCustomTypeVO> getBasecustyplist() {
		return basecustyplist;
	}

	/** A reply without the type array leaves the list null (the screen then shows no data). */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		if (map == null || !map.containsKey("basecustype")) {
			basecustyplist = null;
			return;
		}
		// A fresh list is made on each call, so a second reply replaces the earlier types instead
		// of adding to them.
		basecustyplist = new ArrayList<BaseCustomTypeVO>();
		for (Map m : MapReader.maps(map, "basecustype")) {
			BaseCustomTypeVO vo = new BaseCustomTypeVO();
			vo.setAttributes(m);
			basecustyplist.add(vo);
		}
	}
}
