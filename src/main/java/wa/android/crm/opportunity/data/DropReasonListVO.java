/*
 * Parses a reply's drop reasons: setAttributes builds one DropReasonVO per map under "dropreason",
 * in a new list that getReasonlist returns as it stands.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The drop reasons of a reply's "dropreasonlist": {"dropreason": [{id, reasonname}, ...]}.
 */
public class DropReasonListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DropReasonVO> list = new ArrayList<DropReasonVO>();

	public List<DropReasonVO> getReasonlist() {
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A fresh list per call, so parsing again replaces the earlier reasons.
		list = new ArrayList<DropReasonVO>();
		for (Map m : MapReader.maps(map, "dropreason")) {
			DropReasonVO vo = new DropReasonVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}
}
