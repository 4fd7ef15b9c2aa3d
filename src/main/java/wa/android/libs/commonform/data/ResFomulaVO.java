package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One server formula input: when the field itemkey changes (and every effect field is filled), the
 * form sends it with the values of relatefomulalist to submitFomula; the result fills resultkey.
 */
public class ResFomulaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private String resultkey;
	private List<String> effectlist = new ArrayList<String>();
	private List<Object> relatefomulalist = new ArrayList<Object>();

	/**
	 * Reads {itemkey, resultkey, effectlist:[key], relatefomulalist:[key or FomulaItem]}; a bare key
	 * in relatefomulalist is read at the changed field's own position.
	 */
	public void setAttributes(Map<?, ?> map) {
		itemkey = MapReader.str(map, "itemkey");
		resultkey = MapReader.str(map, "resultkey");
		effectlist = new ArrayList<String>();
		for (Object o : MapReader.list(map, "effectlist")) {
			if (o instanceof Map) {
				String k = MapReader.str((Map<?, ?>) o, "itemkey", "key");
				if (k != null) {
					effectlist.add(k);
				}
			} else if (o != null) {
				effectlist.add(o.toString());
			}
		}
		relatefomulalist = new ArrayList<Object>();
		for (Object o : MapReader.list(map, "relatefomulalist")) {
			FomulaItem item = FomulaItem.from(o);
			if (item != null) {
				relatefomulalist.add(item);
			}
		}
	}

	public String getItemkey() {
		return itemkey;
	}

	public void setItemkey(String itemkey) {
		this.itemkey = itemkey;
	}

	public String getResultkey() {
		return resultkey;
	}

	public List<String> getEffectlist() {
		return effectlist;
	}

	public void setEffectlist(List<String> effectlist) {
		this.effectlist = effectlist;
	}

	/** The other inputs of the formula, each a FomulaItem. */
	public List<Object> getRelatefomulalist() {
		return relatefomulalist;
	}

	public void setRelatefomulalist(List<Object> relatefomulalist) {
		this.relatefomulalist = relatefomulalist;
	}
}
