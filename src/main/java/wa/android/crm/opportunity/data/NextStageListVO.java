/*
 * Parses a reply's next stages: setAttributes turns each map under "nextstage" into a NextStageVO
 * and keeps them, in the reply's order, in a new list returned by getNextstagelist.
 */
package wa.android.crm.opportunity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The next stages of a reply's "nextstagelist": {"nextstage": [{promoteid, promotename}, ...]}.
 */
public class NextStageListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<NextStageVO> list = new ArrayList<NextStageVO>();

	public List<NextStageVO> getNextstagelist() {
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// Reset on each call, so the list holds only the latest reply's stages.
		list = new ArrayList<NextStageVO>();
		for (Map m : MapReader.maps(map, "nextstage")) {
			NextStageVO vo = new NextStageVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}
}
