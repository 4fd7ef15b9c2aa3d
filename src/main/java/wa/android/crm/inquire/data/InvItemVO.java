/*
 * Holds one material row read from a reply map; identity comes from id alone, so collections treat
 * copies of the same material as one.
 */
package wa.android.crm.inquire.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A material of the available-quantity inquiry: id, code, name, specification, unit and the
 * quantity available. Two items are the same material when their ids are equal (the clicked
 * history keeps one copy of each).
 */
public class InvItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;
	private String spec;
	private String unit;
	private String num;

	public void setAttributes(Map<?, ?> map) {
		// Each field is cast straight from the map, so a non-string value throws
		// ClassCastException and a missing key leaves the field null.
		id = (String) map.get("id");
		code = (String) map.get("code");
		name = (String) map.get("name");
		spec = (String) map.get("spec");
		unit = (String) map.get("unit");
		num = (String) map.get("num");
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getSpec() {
		return spec;
	}

	public String getUnit() {
		return unit;
	}

	public String getNum() {
		return num;
	}

	@Override
	public boolean equals(Object o) {
		// Two items with null ids are equal, and hashCode gives 0 for them, which keeps it
		// consistent with equals.
		return o instanceof InvItemVO && (id == null ? ((InvItemVO) o).id == null : id.equals(((InvItemVO) o).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
