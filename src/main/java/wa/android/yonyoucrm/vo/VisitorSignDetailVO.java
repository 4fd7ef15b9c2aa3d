/*
 * Carries one visit's sign record, which the constructor fills once from a map and which is then
 * only read through the getters, since no setter changes it; being Serializable, it can be put
 * whole into an Intent or Bundle.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * Where and when a visit was signed in (or out): the time, the address and its coordinates, and the
 * customer visited.
 */
public class VisitorSignDetailVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String signtime;
	private String address;
	private String jlongitude;
	private String wlatitude;
	private String customername;

	/** Reads {signtime, address, jlongitude, wlatitude, customername}. */
	public VisitorSignDetailVO(Map<?, ?> map) {
		// Each field takes the map value under the key that matches its own name, and the
		// coordinates stay strings exactly as read.
		signtime = MapReader.str(map, "signtime");
		address = MapReader.str(map, "address");
		jlongitude = MapReader.str(map, "jlongitude");
		wlatitude = MapReader.str(map, "wlatitude");
		customername = MapReader.str(map, "customername");
	}

	public String getSigntime() {
		return signtime;
	}

	public String getAddress() {
		return address;
	}

	public String getJlongitude() {
		return jlongitude;
	}

	public String getWlatitude() {
		return wlatitude;
	}

	public String getCustomername() {
		return customername;
	}
}
