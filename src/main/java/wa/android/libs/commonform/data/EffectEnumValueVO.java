/*
 * Holds one condition of an enum relation row, read from a reply map by setAttributes.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One condition of an enum relation: the effect field's key and the value it must hold.
 */
public class EffectEnumValueVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String effectitemkey;
	private String realval;

	/** Reads {effectitemkey, realval}. */
	public void setAttributes(Map<?, ?> map) {
		// An absent key, or a null map, gives null for both fields, because MapReader.str returns
		// null in those cases.
		effectitemkey = MapReader.str(map, "effectitemkey");
		realval = MapReader.str(map, "realval");
	}

	public String getEffectitemkey() {
		return effectitemkey;
	}

	public void setEffectitemkey(String effectitemkey) {
		this.effectitemkey = effectitemkey;
	}

	public String getRealval() {
		return realval;
	}

	public void setRealval(String realval) {
		this.realval = realval;
	}
}
