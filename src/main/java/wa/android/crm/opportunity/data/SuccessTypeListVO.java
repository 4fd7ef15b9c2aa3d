/*
 * Parses a reply's success types: setAttributes fills a new list with one SuccessTypeVO per map
 * under "successtype". Each one is filled by the setAttributes it inherits from IdNameVO.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The success types of a reply's "successtypelist": {"successtype": [{id, name}, ...]}.
 */
public class SuccessTypeListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<SuccessTypeVO> list = new ArrayList<SuccessTypeVO>();

	public List<SuccessTypeVO> getSuccesstypelist() {
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// A new list per call, so a repeated parse replaces the earlier entries.
		list = new ArrayList<SuccessTypeVO>();
		for (Map m : MapReader.maps(map, "successtype")) {
			SuccessTypeVO vo = new SuccessTypeVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}
}
