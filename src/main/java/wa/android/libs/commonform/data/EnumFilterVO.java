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
		necessarylist = items(map, "necessary", "necessarylist");
		effectlist = items(map, "effect", "effectlist");
		if (map.containsKey("enumrelation") || map.containsKey("enumrelationlist")) {
			enumrelationlist = new ArrayList<EnumRelationVO>();
			for (Map<?, ?> m : MapReader.maps(map, "enumrelation", "enumrelationlist")) {
				EnumRelationVO vo = new EnumRelationVO();
				vo.setAttributes(m);
				enumrelationlist.add(vo);
			}
		}
		enumvaluelist = new ArrayList<EnumValueVO>();
		for (Map<?, ?> m : MapReader.maps(map, "enumvalue", "enumvaluelist", "enumitem")) {
			EnumValueVO vo = new EnumValueVO();
			vo.setAttributes(m);
			enumvaluelist.add(vo);
		}
	}

	static List<FomulaItem> items(Map<?, ?> map, String key, String other) {
		List<FomulaItem> list = new ArrayList<FomulaItem>();
		String k = map.containsKey(key) ? key : other;
		for (Object o : MapReader.list(map, k)) {
			FomulaItem item = FomulaItem.from(o);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	public List<FomulaItem> getNecessarylist() {
		return necessarylist;
	}

	public void setNecessarylist(List<FomulaItem> necessarylist) {
		this.necessarylist = necessarylist;
	}

	public List<FomulaItem> getEffectlist() {
		return effectlist;
	}

	public void setEffectlist(List<FomulaItem> effectlist) {
		this.effectlist = effectlist;
	}

	public List<EnumRelationVO> getEnumrelationlist() {
		return enumrelationlist;
	}

	public void setEnumrelationlist(List<EnumRelationVO> enumrelationlist) {
		this.enumrelationlist = enumrelationlist;
	}

	public List<EnumValueVO> getEnumvaluelist() {
		return enumvaluelist;
	}

	public void setEnumvaluelist(List<EnumValueVO> enumvaluelist) {
		this.enumvaluelist = enumvaluelist;
	}
}
