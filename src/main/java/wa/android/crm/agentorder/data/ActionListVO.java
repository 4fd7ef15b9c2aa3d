/*
 * Holds the actions read from a reply map's "boaction" entries, building one ActionVO from each
 * entry map.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The actions of a reply's "boactionlist" or "actionlist": {"boaction": [{type, name, paramitem}, ...]}.
 */
public class ActionListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ActionVO> actionVOs = new ArrayList<ActionVO>();

	public List<ActionVO> getActionVOs() {
		return actionVOs;
	}

	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// The list is replaced rather than appended to, so calling setAttributes again drops the
		// actions read before.
		actionVOs = new ArrayList<ActionVO>();
		for (Map m : MapReader.maps(map, "boaction")) {
			ActionVO action = new ActionVO();
			action.setAttributes(m);
			actionVOs.add(action);
		}
	}
}
