/*
 * Collects template actions in the order they are added. The list is final and created once, so
 * addAction appends to the same list that getActionList returns.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions that load a form, in order (the template, then its init data), sent together.
 */
public class TemplateComponentVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<TemplateActionVO> actionList = new ArrayList<TemplateActionVO>();

	public void addAction(TemplateActionVO action) {
		actionList.add(action);
	}

	public List<TemplateActionVO> getActionList() {
		return actionList;
	}
}
