/*
 * Holds the cells of one child row of a body row.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

/**
 * One child row of a body row: the name/value cells shown when the body row is opened.
 */
public class ChildRowVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ItemVO> item;

	public List<ItemVO> getItem() {
		return item;
	}

	public void setItem(List<ItemVO> item) {
		this.item = item;
	}
}
