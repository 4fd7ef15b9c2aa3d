/*
 * Parses one formula entry of a template map into three parts: its trigger key, the list of keys
 * that must be filled, and the list of other inputs. Both lists start empty and are rebuilt from
 * scratch on each setAttributes call, so nothing from an earlier read survives.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One server formula input: when the field itemkey changes (and every effect field is filled), the
 * form sends it with the values of relatefomulalist to submitFomula, whose reply names the fields filled.
 */
public class ResFomulaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private List<String> effectlist = new ArrayList<String>();
	private List<Object> relatefomulalist = new ArrayList<Object>();

	/**
	 * Reads {itemkey, effectlist:[key], relatefomulalist:[key or FomulaItem]}; a bare key
	 * in relatefomulalist is read at the changed field's own position.
	 */
	public void setAttributes(Map<?, ?> map) {
		itemkey = MapReader.str(map, "itemkey");
		effectlist = new ArrayList<String>();
		for (Object o : MapReader.list(map, "effectlist")) {
			// Each entry is turned into text with toString, so a numeric key such as 12 is stored
			// as "12".
			effectlist.add(o.toString());
		}
		relatefomulalist = new ArrayList<Object>();
		for (Object o : MapReader.list(map, "relatefomulalist")) {
			// FomulaItem.from decides how each entry is read, and any entry it returns null for is
			// dropped. The stored list can therefore be shorter than the map's list, and it holds
			// only FomulaItem objects despite its Object element type.
			FomulaItem item = FomulaItem.from(o);
			if (item != null) {
				relatefomulalist.add(item);
			}
		}
	}

	public String getItemkey() {
		return itemkey;
	}

	public List<String> getEffectlist() {
		return effectlist;
	}

	/** The other inputs of the formula, each a FomulaItem. */
	public List<Object> getRelatefomulalist() {
		return relatefomulalist;
	}
}
