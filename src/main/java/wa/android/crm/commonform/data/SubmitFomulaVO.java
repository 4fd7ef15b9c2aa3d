/*
 * Carries one changed formula input and turns it into a WAParValueVO for the request. Each related
 * input turns itself into a parameter item through RelateFomula.toWAParameter, and these items are
 * nested as a list under the changed item.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.libs.commonform.data.RelateFomula;

/**
 * A changed formula input sent to submitFomula: its key, new value, position, and the values of
 * the formula's other inputs.
 */
public class SubmitFomulaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private String itemvalue;
	private String position;
	/**
	 * May be null; toWAParameter then sends an empty related list.
	 */
	private List<RelateFomula> relatefomulalist;

	public String getItemkey() {
		return itemkey;
	}

	public void setItemkey(String itemkey) {
		this.itemkey = itemkey;
	}

	public String getItemvalue() {
		return itemvalue;
	}

	public void setItemvalue(String itemvalue) {
		this.itemvalue = itemvalue;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public List<RelateFomula> getRelatefomulalist() {
		return relatefomulalist;
	}

	public void setRelatefomulalist(List<RelateFomula> relatefomulalist) {
		this.relatefomulalist = relatefomulalist;
	}

	/** {itemkey, itemvalue, position, relatefomulalist:[{rfkey, rfvalue, position}]} as a parameter item. */
	public WAParValueVO toWAParameter() {
		WAParValueVO vo = new WAParValueVO();
		// Null fields become empty strings, so each of the three keys is always present in the
		// item and the server sees "" instead of a missing field.
		vo.addField("itemkey", itemkey == null ? "" : itemkey);
		vo.addField("itemvalue", itemvalue == null ? "" : itemvalue);
		vo.addField("position", position == null ? "" : position);
		WAParValueList list = new WAParValueList();
		if (relatefomulalist != null) {
			for (RelateFomula r : relatefomulalist) {
				list.addItem(r.toWAParameter());
			}
		}
		// The relatefomulalist field is always added, even with no related inputs; a null list,
		// for example, goes out as an empty WAParValueList.
		vo.addField("relatefomulalist", list);
		return vo;
	}
}
