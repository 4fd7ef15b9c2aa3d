/*
 * Holds one cell of a read-only form row. Readers take its first value and its param items, as
 * ReferDetailActivity does.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.data.ParamItem;

/**
 * One cell of a read-only form row: a name, its value(s), a display mode and the parameters of the
 * record it points to.
 */
public class ItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/** The value list always holds the value given to the constructor, even a null one. */
	private List<String> value = new ArrayList<String>();
	/**
	 * There is no setter for id; it is written directly.
	 */
	public String id;
	private String mode;
	private String checkstatus;
	private String readonly;
	private String referid;
	private String refertype;
	private String valuedesc;
	/**
	 * This starts empty, but setParamitemlist can set null, so readers check for null before
	 * looping.
	 */
	private List<ParamItem> paramitemlist = new ArrayList<ParamItem>();

	public ItemVO() {
	}

	public ItemVO(String name, String value) {
		this.name = name;
		this.value.add(value);
	}

	public List<String> getValue() {
		return value;
	}

	public String getId() {
		return id;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setCheckstatus(String checkstatus) {
		this.checkstatus = checkstatus;
	}

	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}

	public void setReferid(String referid) {
		this.referid = referid;
	}

	public void setRefertype(String refertype) {
		this.refertype = refertype;
	}

	public void setValuedesc(String valuedesc) {
		this.valuedesc = valuedesc;
	}

	public List<ParamItem> getParamitemlist() {
		return paramitemlist;
	}

	public void setParamitemlist(List<ParamItem> paramitemlist) {
		this.paramitemlist = paramitemlist;
	}
}
