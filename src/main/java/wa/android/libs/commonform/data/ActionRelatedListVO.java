/*
 * Reads the "actionrelated" array of a reply into ActionRefInfoVO objects, each filled from its
 * own map.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the related-object chain's choices ({actionrelated:[{id, name, bnstype, funcode,
 * orgid}]}).
 */
public class ActionRelatedListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ActionRefInfoVO> list = new ArrayList<ActionRefInfoVO>();

	public void setAttributes(Map map) {
		// The list is replaced, not appended to, so a second call drops the earlier choices.
		list = new ArrayList<ActionRefInfoVO>();
		for (Map<?, ?> m : MapReader.maps(map, "actionrelated")) {
			ActionRefInfoVO vo = new ActionRefInfoVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}

	public List<ActionRefInfoVO> getList() {
		return list;
	}

	public void setList(List<ActionRefInfoVO> list) {
		this.list = list;
	}
}
