/*
 * Names one field for a filter or formula, built from a reply entry by from or directly by the
 * constructor.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One field named by a filter or a formula: its item key, a fixed value (if any) and the position
 * code it is read at ("1" header, "2" every body line, "3" the field's own body line).
 */
public class FomulaItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private String itemvalue;
	private String position;

	public FomulaItem() {
	}

	public FomulaItem(String itemkey, String itemvalue, String position) {
		this.itemkey = itemkey;
		this.itemvalue = itemvalue;
		this.position = position;
	}

	/** Reads {itemkey, itemvalue, position}; a bare string is taken as the item key. */
	public static FomulaItem from(Object o) {
		// A map gives all three parts, each null when its key is absent.
		if (o instanceof Map) {
			Map<?, ?> m = (Map<?, ?>) o;
			return new FomulaItem(MapReader.str(m, "itemkey"), MapReader.str(m, "itemvalue"), MapReader.str(m, "position"));
		}
		// Null gives null, which callers such as EnumFilterVO.items drop. Any other object becomes
		// an item key through toString, with no value or position, so "name" gives itemkey "name".
		return o == null ? null : new FomulaItem(o.toString(), null, null);
	}

	public String getItemkey() {
		return itemkey;
	}

	public String getItemvalue() {
		return itemvalue;
	}

	public String getPosition() {
		return position;
	}
}
