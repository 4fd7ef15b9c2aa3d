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
		list = new ArrayList<ActionRefInfoVO>();
		if (map == null) {
			return;
		}
		Object items = map.get("actionrelated");
		if (items instanceof Map) {
			add((Map) items);
		} else if (items instanceof List) {
			for (Object o : (List) items) {
				if (o instanceof Map) {
					add((Map) o);
				}
			}
		}
	}

	private void add(Map m) {
		ActionRefInfoVO vo = new ActionRefInfoVO();
		vo.setAttributes(m);
		list.add(vo);
	}

	public List<ActionRefInfoVO> getList() {
		return list;
	}

	public void setList(List<ActionRefInfoVO> list) {
		this.list = list;
	}
}
