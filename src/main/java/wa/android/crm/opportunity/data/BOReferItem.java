package wa.android.crm.opportunity.data;

import java.io.Serializable;

/**
 * A value picked for an opportunity action (stage, success type, drop reason or drop object): id
 * and name.
 */
public class BOReferItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
