/*
 * Keeps a customer's id and the credit rows of a reply. setAttribute refills the rows in the
 * server's order, and getRows hands out the live list.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * A customer's credit as getCreditSum answers it ("creditsum"): the customer and the rows the
 * order form shows, each a name and a value (the limit, what its orders take, what is left).
 */
public class CreditSumList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerid;

	private final List<String[]> rows = new ArrayList<String[]>();

	/** Reads {customerid, creditsumitem [{name, value}]}. */
	public void setAttribute(Map<?, ?> map) {
		// The rows are cleared first, so a null map leaves no rows. customerid, however, keeps
		// whatever it held before.
		rows.clear();
		if (map == null) {
			return;
		}
		customerid = MapReader.str(map, "customerid");
		for (Map<?, ?> m : MapReader.maps(map, "creditsumitem")) {
			// Each row is a two-element array: index 0 is the name and index 1 is the value.
			rows.add(new String[] { MapReader.str(m, "name"), MapReader.str(m, "value") });
		}
	}

	public String getCustomerid() {
		return customerid;
	}

	/** Each row as {name, value}, in the server's order. */
	public List<String[]> getRows() {
		return rows;
	}
}
