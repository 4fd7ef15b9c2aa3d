/*
 * Holds the identity of the function a screen works for and writes it out as a request parameter
 * group. Setters fill the fields, and getParams reads them all at once, so it must run after the
 * setters a request needs. The name is kept but never sent.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;

/**
 * The function a screen works for, sent with its requests as the "funinfo" group.
 */
public class FunInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bnstype;

	private String funcode;

	private String orgid;

	private String winid;

	private String subbnstype;

	private String name;

	private String templatetype;

	private String id;

	private String type;

	public String getBnstype() {
		return bnstype;
	}

	public void setBnstype(String bnstype) {
		this.bnstype = bnstype;
	}

	public String getFuncode() {
		return funcode;
	}

	public void setFuncode(String funcode) {
		this.funcode = funcode;
	}

	public String getOrgid() {
		return orgid;
	}

	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}

	public String getWinid() {
		return winid;
	}

	public void setWinid(String winid) {
		this.winid = winid;
	}

	public String getSubbnstype() {
		return subbnstype;
	}

	public void setSubbnstype(String subbnstype) {
		this.subbnstype = subbnstype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The kind of template asked for ("1" a record's own, "3" a related object's). */
	public void setTemplateType(String templatetype) {
		this.templatetype = templatetype;
	}

	/** The record the function is used for, when it names one. */
	public void setId(String id) {
		this.id = id;
	}

	/** The kind of form the function opens (e.g. "1" a visit result, "2" a schedule). */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The function as a one-item parameter group named key: orgid, funcode, bnstype, winid,
	 * subbnstype (null ones as ""), and templatetype, id and type when set.
	 */
	public WAParameterExt getParams(String key) {
		// The five base keys are always present, with null values turned into "". The three
		// optional keys are sent only when set. With only funcode "F1" set, the item holds orgid
		// "", funcode "F1", bnstype "", winid "", subbnstype "" and nothing else.
		WAParValueVO value = new WAParValueVO();
		value.addField("orgid", orgid == null ? "" : orgid);
		value.addField("funcode", funcode == null ? "" : funcode);
		value.addField("bnstype", bnstype == null ? "" : bnstype);
		value.addField("winid", winid == null ? "" : winid);
		value.addField("subbnstype", subbnstype == null ? "" : subbnstype);
		if (templatetype != null) {
			value.addField("templatetype", templatetype);
		}
		if (id != null) {
			value.addField("id", id);
		}
		if (type != null) {
			value.addField("type", type);
		}
		// The single item is wrapped in a list, so the group under key is an array of one.
		WAParValueList list = new WAParValueList();
		list.addItem(value);
		return WAParameterExt.newWAParameterGroup(key, list);
	}
}
