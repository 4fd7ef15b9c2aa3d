/*
 * Builds a fresh JSON skeleton for each instance. The root object holds a "content" array with a
 * single item, and that item has empty "time", "business", "context" and "gps" objects.
 * getContentConfig returns the item and getConfig returns the root, so anything put into the item
 * also shows up in the root tree.
 */
package wa.android.common.network.monitor.youyunyin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouyunyinConfiguration {
	private JSONObject mMonitorMap;
	private JSONArray mContentArray;
	private JSONObject mContentItemMap;
	public YouyunyinConfiguration() {
		if (mMonitorMap == null) {
			try {


					mContentArray = new JSONArray();
					mContentItemMap = new JSONObject();
					// 添加time节点
					JSONObject timeMap = new JSONObject();
					mContentItemMap.put("time", timeMap);
					// 添加business节点
					JSONObject busnessMap = new JSONObject();
					mContentItemMap.put("business", busnessMap);
					// 添加context节点
					JSONObject contextMap = new JSONObject();
					mContentItemMap.put("context", contextMap);
					// 添加gps节点
					JSONObject gpsMap = new JSONObject();
					mContentItemMap.put("gps", gpsMap);
					// The item is added by reference, so later puts through getContentConfig
					// appear in getConfig's output.
					mContentArray.put(mContentItemMap);
					mMonitorMap = new JSONObject();
					mMonitorMap.put("content", mContentArray);

				} catch (JSONException e) {
				    e.printStackTrace();
			}
		}
	}

	public JSONObject getContentConfig() {
		return mContentItemMap;
	}
	public JSONObject getConfig() {
		return mMonitorMap;
	}

}
