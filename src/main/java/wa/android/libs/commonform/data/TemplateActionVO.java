/*
 * A settable holder for the four values that describe one template-load action. It does no parsing
 * or encoding of its own: all four fields are set and read only through plain accessors.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;

/**
 * One action of a template request: its action type (getTemplate, …InitData), the object type
 * the template is for, the record id (init data of an edit) and the function it belongs to.
 */
public class TemplateActionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String actionType;
	private String objecttype;
	private String id;
	/**
	 * May stay null; nothing in this class requires it to be set.
	 */
	private FunInfoVO funInfo;

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public FunInfoVO getFunInfo() {
		return funInfo;
	}

	public void setFunInfo(FunInfoVO funInfo) {
		this.funInfo = funInfo;
	}
}
