package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One address (a country, province, city or district): id and name.
 */
public class AddressVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	/** Reads {id, name}. */
	public void setAttributes(Map<?, ?> map) {
		id = ComputeVO.str(map, "id");
		name = ComputeVO.str(map, "name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
