/*
 * A plain Serializable bean for a read-only form row, holding its cells, its child rows, a style
 * string and an id.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a read-only form: its cells, and for body rows the child rows shown when it is opened.
 */
public class RowVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start as null and nothing here creates them, so readers must check for null
	 * before iterating.
	 */
	private List<ItemVO> item;
	private List<ChildRowVO> child;
	private String style;
	private String id;

	public List<ItemVO> getItem() {
		return item;
	}

	public void setItem(List<ItemVO> item) {
		this.item = item;
	}

	public List<ChildRowVO> getChild() {
		return child;
	}

	public void setChild(List<ChildRowVO> child) {
		this.child = child;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setId(String id) {
		this.id = id;
	}
}
