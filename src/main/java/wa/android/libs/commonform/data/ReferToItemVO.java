/*
 * Describes a request for the related fields of a picked refer value. The setters fill four
 * fields, and toWAParameter turns them into one request parameter item whose relatedpathlist is a
 * nested list of plain strings.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.List;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;

/**
 * A picked refer value whose related fields are asked for: the refer field's key, what it refers
 * to, the picked id and the related paths to read.
 */
public class ReferToItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private String referto;
	private String pkvalue;
	private List<String> relatedpathlist;

	public String getItemkey() {
		return itemkey;
	}

	public void setItemkey(String itemkey) {
		this.itemkey = itemkey;
	}

	public String getReferto() {
		return referto;
	}

	public void setReferto(String referto) {
		this.referto = referto;
	}

	public String getPkvalue() {
		return pkvalue;
	}

	public void setPkvalue(String pkvalue) {
		this.pkvalue = pkvalue;
	}

	public List<String> getRelatedpathlist() {
		return relatedpathlist;
	}

	public void setRelatedpathlist(List<String> relatedpathlist) {
		this.relatedpathlist = relatedpathlist;
	}

	/** {itemkey, referto, pkvalue, relatedpathlist:[path]} as a request parameter item. */
	public WAParValueVO toWAParameter() {
		WAParValueVO vo = new WAParValueVO();
		// Each null field is sent as an empty string, so the item always carries all four keys.
		vo.addField("itemkey", itemkey == null ? "" : itemkey);
		vo.addField("referto", referto == null ? "" : referto);
		vo.addField("pkvalue", pkvalue == null ? "" : pkvalue);
		// The path list is always added, even when relatedpathlist is null, in which case an empty
		// list is sent. Null entries inside it become "" and keep their position, so ["a", null]
		// goes out as ["a", ""].
		WAParValueList paths = new WAParValueList();
		if (relatedpathlist != null) {
			for (String p : relatedpathlist) {
				paths.addString(p == null ? "" : p);
			}
		}
		vo.addField("relatedpathlist", paths);
		return vo;
	}
}
