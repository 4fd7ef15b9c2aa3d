/*
 * Reads an enum field's filter from a reply map into four lists built from FomulaItem,
 * EnumRelationVO and EnumValueVO objects.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The filter of an enum field: fields that must be filled first (necessary), fields whose values
 * choose the choices (effect), and either a relation table matched on the device or, without one,
 * the server filters the choices; enumvalue are the choices when no relation matches.
 */
public class EnumFilterVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FomulaItem> necessarylist;
	private List<FomulaItem> effectlist = new ArrayList<FomulaItem>();
	private List<EnumRelationVO> enumrelationlist;
	private List<EnumValueVO> enumvaluelist;

	/**
	 * Reads {necessary:[FomulaItem], effect:[FomulaItem], enumrelation:[EnumRelationVO],
	 * enumvalue:[{value, text}]}; enumrelation absent means the server filters.
	 */
	public void setAttributes(Map<?, ?> map) {
		necessarylist = items(map, "necessary");
		effectlist = items(map, "effect");
		// Tests for the key itself, not its contents. An absent key leaves enumrelationlist as it
		// was (null on a new object), which means the server filters. A present key gives a list,
		// even when it has no rows. The map must not be null here, unlike in the MapReader calls.
		if (map.containsKey("enumrelation")) {
			enumrelationlist = new ArrayList<EnumRelationVO>();
			for (Map<?, ?> m : MapReader.maps(map, "enumrelation")) {
				EnumRelationVO vo = new EnumRelationVO();
				vo.setAttributes(m);
				enumrelationlist.add(vo);
			}
		}
		enumvaluelist = new ArrayList<EnumValueVO>();
		for (Map<?, ?> m : MapReader.maps(map, "enumvalue")) {
			EnumValueVO vo = new EnumValueVO();
			vo.setAttributes(m);
			enumvaluelist.add(vo);
		}
	}

	/**
	 * Shared with EffectedFilterVO. Turns each entry under key into a FomulaItem: maps become full
	 * items and bare strings become item keys. Entries for which FomulaItem.from returns null are
	 * skipped, and an absent key or empty string gives an empty list.
	 */
	static List<FomulaItem> items(Map<?, ?> map, String key) {
		List<FomulaItem> list = new ArrayList<FomulaItem>();
		for (Object o : MapReader.list(map, key)) {
			FomulaItem item = FomulaItem.from(o);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Null before setAttributes runs and a list afterwards.
	 */
	public List<FomulaItem> getNecessarylist() {
		return necessarylist;
	}

	public List<FomulaItem> getEffectlist() {
		return effectlist;
	}

	public List<EnumRelationVO> getEnumrelationlist() {
		return enumrelationlist;
	}

	public List<EnumValueVO> getEnumvaluelist() {
		return enumvaluelist;
	}
}
