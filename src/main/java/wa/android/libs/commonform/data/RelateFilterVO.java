/*
 * Holds a refer picker's filter as read from one map: the item key plus two FomulaItem lists
 * produced by EnumFilterVO.items. Both lists start empty, so the getters return a list even before
 * setAttributes runs.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * The filter of a refer field's picker: fields that must be filled first (necessary) and fields
 * whose values are sent as the filter (effect).
 */
public class RelateFilterVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemKey;
	private ArrayList<FomulaItem> necessaryList = new ArrayList<FomulaItem>();
	private ArrayList<FomulaItem> effectList = new ArrayList<FomulaItem>();

	/** Reads {itemkey, necessary:[FomulaItem], effect:[FomulaItem]}. */
	public void setAttributes(Map<?, ?> map) {
		itemKey = MapReader.str(map, "itemkey");
		// Each list is copied into a fresh ArrayList, so a second setAttributes call replaces both
		// lists rather than appending to them.
		necessaryList = new ArrayList<FomulaItem>(EnumFilterVO.items(map, "necessary"));
		effectList = new ArrayList<FomulaItem>(EnumFilterVO.items(map, "effect"));
	}

	public String getItemKey() {
		return itemKey;
	}

	public ArrayList<FomulaItem> getNecessaryList() {
		return necessaryList;
	}

	public ArrayList<FomulaItem> getEffectList() {
		return effectList;
	}
}
