/*
 * Holds a map that can be put in an Intent extra and handed back to the form.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map that can go in an Intent: the company-registry record picked for a new customer (name,
 * phoneNumber, taxNumber, …), handed from the registry search back to the form.
 */
public class MyMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared as HashMap, which is serializable, so the map can travel in an Intent.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		// A copy is kept, so later changes to the caller's map do not reach it; null gives an
		// empty map. getMap returns the held map itself.
		this.map = map == null ? new HashMap<String, Object>() : new HashMap<String, Object>(map);
	}
}
