/*
 * Reads one row of an enum filter's relation table: the conditions on effect fields, and the
 * choices offered when those conditions hold.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row of an enum filter's table: when the effect fields hold these values, the enum offers
 * these choices.
 */
public class EnumRelationVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<EffectEnumValueVO> effectenumvaluelist = new ArrayList<EffectEnumValueVO>();
	private List<EnumValueVO> effectedenumvaluelist = new ArrayList<EnumValueVO>();

	/** Reads {effectenumvalue:[{effectitemkey, realval}], effectedenumvalue:[{value, text}]}. */
	public void setAttributes(Map<?, ?> map) {
		// Both lists are rebuilt on each call. A missing key, or an entry that is not a map, adds
		// nothing, so a row with no conditions has an empty condition list rather than null.
		effectenumvaluelist = new ArrayList<EffectEnumValueVO>();
		for (Map<?, ?> m : MapReader.maps(map, "effectenumvalue")) {
			EffectEnumValueVO vo = new EffectEnumValueVO();
			vo.setAttributes(m);
			effectenumvaluelist.add(vo);
		}
		effectedenumvaluelist = new ArrayList<EnumValueVO>();
		for (Map<?, ?> m : MapReader.maps(map, "effectedenumvalue")) {
			EnumValueVO vo = new EnumValueVO();
			vo.setAttributes(m);
			effectedenumvaluelist.add(vo);
		}
	}

	public List<EffectEnumValueVO> getEffectenumvaluelist() {
		return effectenumvaluelist;
	}

	public List<EnumValueVO> getEffectedenumvaluelist() {
		return effectedenumvaluelist;
	}
}
