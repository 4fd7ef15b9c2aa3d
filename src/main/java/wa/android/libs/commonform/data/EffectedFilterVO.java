/*
 * Reads the list of fields that depend on one field from a reply map.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The fields whose choices depend on a field: they are cleared when it changes.
 */
public class EffectedFilterVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FomulaItem> effectedlist = new ArrayList<FomulaItem>();

	/** Reads {effected:[FomulaItem]}. */
	public void setAttributes(Map<?, ?> map) {
		// The list is replaced on each call and holds FomulaItem objects. Null entries in the
		// reply are dropped, so the list is never null.
		effectedlist = EnumFilterVO.items(map, "effected");
	}

	public List<FomulaItem> getEffectedlist() {
		return effectedlist;
	}
}
