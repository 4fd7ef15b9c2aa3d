/*
 * Collects what one form save sends and turns its field values into the "savedata" request
 * parameter. Callers fill the header list through gethSaveItemList, append one list per body line
 * with addBodyLine and set childdocid. toSaveCFList then walks both in the order they were added.
 * The other fields are plain values that are read elsewhere when the request is built.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.crm.commonform.filed.AbsFieldValue;

/**
 * What a form save sends: the header field values, the body lines' values, and the save's
 * action, client id, submit type (1 new, 2 edit), main id, location, functions and extra map.
 * The field values go as one parameter (see {@link #toSaveCFList()}):
 * <pre>
 * "savedata": {"childdocid": id of the body document,
 *              "headitemlist": [ {"itemkey", "value" (an id for refers/enums), "showvalue" (the text)}, … ],
 *              "bodylist": [ {"rowno": "1", "item": [ {"itemkey", "value", "showvalue"}, … ]}, … ]}
 * </pre>
 */
public class CFSaveDataVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The getter hands out this list itself, so values callers add land here and go out on the
	 * next toSaveCFList call.
	 */
	private final List<AbsFieldValue> hSaveItemList = new ArrayList<AbsFieldValue>();
	/**
	 * Each line list is kept by reference, so changes made to it after addBodyLine still show up
	 * in the save.
	 */
	private final List<List<AbsFieldValue>> bSaveItemList = new ArrayList<List<AbsFieldValue>>();
	private String childdocid;
	private String actionType;
	private String clientid;
	private String submittype;
	private String mainid;
	private GpsInfoVO gpsInfo;
	private List<FunInfoVO> mainfuninfo;
	private Map<?, ?> maps;

	/** The header field values (mutable: callers add computed fields). */
	public List<AbsFieldValue> gethSaveItemList() {
		return hSaveItemList;
	}

	public void addBodyLine(List<AbsFieldValue> line) {
		bSaveItemList.add(line);
	}

	public void setChilddocid(String childdocid) {
		this.childdocid = childdocid;
	}

	/** The field values as the "savedata" request parameter (shape in the class comment). */
	public WAParameterExt toSaveCFList() {
		WAParValueVO group = new WAParValueVO();
		// A null childdocid is sent as an empty string, so the key is always present.
		group.addField("childdocid", childdocid == null ? "" : childdocid);
		group.addField("headitemlist", toList(hSaveItemList));
		WAParValueList lines = new WAParValueList();
		// Row numbers count from 1 in the order the lines were added, so two lines give rowno "1"
		// and "2". A line whose values are all null still gets a number, with an empty item list.
		int row = 0;
		for (List<AbsFieldValue> line : bSaveItemList) {
			WAParValueVO l = new WAParValueVO();
			l.addField("rowno", String.valueOf(++row));
			l.addField("item", toList(line));
			lines.addItem(l);
		}
		group.addField("bodylist", lines);
		return WAParameterExt.newWAParameterGroup("savedata", group);
	}

	/**
	 * Builds one list entry per value and skips nulls, so an empty or all-null input gives an
	 * empty list rather than a missing key. Each value decides its own shape through
	 * toWAParameter.
	 */
	private static WAParValueList toList(List<AbsFieldValue> values) {
		WAParValueList list = new WAParValueList();
		for (AbsFieldValue v : values) {
			if (v != null) {
				list.addItem(v.toWAParameter());
			}
		}
		return list;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getSubmittype() {
		return submittype;
	}

	public void setSubmittype(String submittype) {
		this.submittype = submittype;
	}

	public String getMainid() {
		return mainid;
	}

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public void addGPSInfo(GpsInfoVO gpsInfo) {
		this.gpsInfo = gpsInfo;
	}

	public GpsInfoVO getGPSInfo() {
		return gpsInfo;
	}

	public List<FunInfoVO> getMainfuninfo() {
		return mainfuninfo;
	}

	public void setMainfuninfo(List<FunInfoVO> mainfuninfo) {
		this.mainfuninfo = mainfuninfo;
	}

	/** The extra map sent with the save (the company-registry data of a new customer), or null. */
	public Map<?, ?> getMaps() {
		return maps;
	}

	public void setMaps(Map<?, ?> maps) {
		this.maps = maps;
	}
}
