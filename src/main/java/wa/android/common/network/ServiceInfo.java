/*
 * Parses the saved session list, which is the text getLoginSession4Poll returns, into one object
 * per entry; a missing field becomes "".
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service session of the logged-in user, as saved from the login reply.
 */
public class ServiceInfo {

	public String servicecode;

	public String usrid;

	/** Reads [{servicecode, usrid}]; text that is not such an array gives an empty list. */
	public static List<ServiceInfo> fromJSONArray(String json) {
		List<ServiceInfo> infos = new ArrayList<ServiceInfo>();
		try {
			// A bad entry stops the loop and returns the entries read before it, so [{...}, 5]
			// gives one entry. Null text gives an empty list.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ServiceInfo info = new ServiceInfo();
				info.servicecode = object.optString("servicecode");
				info.usrid = object.optString("usrid");
				infos.add(info);
			}
		} catch (JSONException | NullPointerException e) {
			return infos;
		}
		return infos;
	}
}
