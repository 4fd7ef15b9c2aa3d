/*
 * Holds one template-form draft as plain serializable state. The two public lists are filled
 * directly and the rest through getters and setters. Nothing here checks or derives a value, so a
 * reader gets back exactly what was stored.
 */
package wa.android.localstorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.TemplateVO;

/**
 * A template form kept as a draft: its template, the values of its header groups and body lines
 * (one map per group, as the form hands them out), and what the screen needs to open it again
 * (record id, related object name, object type, functions, location).
 */
public class StorageVO implements Serializable {

	/**
	 * The serialized form's version: stored drafts read back into this class only while it
	 * matches.
	 */
	private static final long serialVersionUID = 1L;

	/** The values of each header group, in order. */
	public List<Map<String, Object>> headData = new ArrayList<Map<String, Object>>();

	/** The values of each body line, in order. */
	public List<Map<String, Object>> bodyData = new ArrayList<Map<String, Object>>();

	/**
	 * The template the stored header and body values belong to; it stays null until setTemplate is
	 * called.
	 */
	private TemplateVO template;

	private String eventid;

	private String workitemname;

	private String objecttype;

	private boolean isedit;

	private boolean ishavesub;

	/**
	 * funInfoVO and rl_funInfo are two separate function infos, each stored and returned on its
	 * own.
	 */
	private FunInfoVO funInfoVO;

	private FunInfoVO rl_funInfo;

	private GpsInfoVO gpsInfoVO;

	public TemplateVO getTemplate() {
		return template;
	}

	public void setTemplate(TemplateVO template) {
		this.template = template;
	}

	/** The record the form is for. */
	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	/** The related object's name (objectname). */
	public String getWorkitemname() {
		return workitemname;
	}

	public void setWorkitemname(String workitemname) {
		this.workitemname = workitemname;
	}

	public String getObjecttype() {
		return objecttype;
	}

	public void setObjecttype(String objecttype) {
		this.objecttype = objecttype;
	}

	public void setIsedit(boolean isedit) {
		this.isedit = isedit;
	}

	public boolean getIshavesub() {
		return ishavesub;
	}

	public void setIshavesub(boolean ishavesub) {
		this.ishavesub = ishavesub;
	}

	public FunInfoVO getFunInfoVO() {
		return funInfoVO;
	}

	public void setFunInfoVO(FunInfoVO funInfoVO) {
		this.funInfoVO = funInfoVO;
	}

	public FunInfoVO getRl_funInfo() {
		return rl_funInfo;
	}

	public void setRl_funInfo(FunInfoVO rl_funInfo) {
		this.rl_funInfo = rl_funInfo;
	}

	public GpsInfoVO getGpsInfoVO() {
		return gpsInfoVO;
	}

	public void setGpsInfoVO(GpsInfoVO gpsInfoVO) {
		this.gpsInfoVO = gpsInfoVO;
	}
}
