/*
 * Holds one description text read from a reply map, kept across serialization.
 */
package wa.android.yonyoucrm.visitschedule.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * A customer's location status as getPOPSACustomerRelateInfoStatus answers it under "location";
 * the form shows its description ("infodescribe") to the user.
 */
public class LocationVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String infoDescribe;

	public void setAttributes(Map<?, ?> map) {
		if (map == null) {
			return;
		}
		Object v = map.get("infodescribe");
		if (v == null) {
			// Falls back to "desc" when "infodescribe" is absent or null; whichever value is found
			// is turned into text with toString.
			v = map.get("desc");
		}
		infoDescribe = v == null ? null : v.toString();
	}

	/** The text shown to the user about the customer's location. */
	public String getInfoDescribe() {
		// Never null: a missing text reads as empty.
		return infoDescribe == null ? "" : infoDescribe;
	}
}
