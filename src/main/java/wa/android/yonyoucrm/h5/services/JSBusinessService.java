/*
 * Validates a business request given as an array of components, each with a `componentid` and an
 * `actions` list. It builds `componentActionsMap`, which maps each component id to a map of action
 * type to request parameters. A missing id, action list or action type clears the map and finishes
 * with FLAG_SERVICE_FAILED. Otherwise it calls `onProcess`, a hook that does nothing here and
 * reads the filled map when overridden.
 */
package wa.android.yonyoucrm.h5.services;

import android.os.Handler;

import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务取数服务
 *
 */
public class JSBusinessService extends JSService<JSONArray> {
	
	private static final String TYPE = "business";
	/**
	 * Instance state that persists across calls: it is cleared only on a failed check, so entries
	 * from an earlier successful request stay unless the same component id overwrites them.
	 */
	private Map<String, Map<String, JSONObject>> componentActionsMap = 
			new HashMap<String, Map<String, JSONObject>>();

	public JSBusinessService(String name, IWebview pWebview, Handler handler) {
		super(name, TYPE, pWebview, handler);
	}
	
	public Map<String, Map<String, JSONObject>> getComponentActionsMap() {
		return componentActionsMap;
	}
	
	@Override
	public void onPreProcess(JSONArray services) {
		//检查参数的完整性
		boolean bIsCheckCorrect = true;
		int sLength = services.length();
		for (int i = 0; i < sLength; i++) {
			//存储Action对应请求参数，<actiontype, reqparams>
			Map<String, JSONObject> actionsMap = null;
			String componentid = services.optJSONObject(i).optString("componentid");
			JSONArray actions = services.optJSONObject(i).optJSONArray("actions");
			if (componentid == null || componentid.equals("") || actions == null) {
				//组件名称为空，或组件动作为空，则参数校验失败
				bIsCheckCorrect = false;
			} else {
				actionsMap = new HashMap<String, JSONObject>();
		    	int aLength = actions.length();
		    	for (int j = 0; j < aLength; j++) {
		    		//Action对应的类型与请求参数
		    		String actiontype = actions.optJSONObject(j).optString("actiontype");
		    		// A missing `reqparams` becomes an empty object, and a duplicate `actiontype`
		    		// keeps the later entry.
		    		JSONObject reqparams = actions.optJSONObject(j).optJSONObject("reqparams");
		    		if (reqparams == null) {
		    			//非强制，可以为空
		    			reqparams = new JSONObject();
		    		}
		    		if (actiontype == null || actiontype.equals("")) {
						//Action对应的类型为空，则参数校验失败
		    			bIsCheckCorrect = false;
		    			break;
		    		} else {
		    			actionsMap.put(actiontype, reqparams);
		    		}
		    	}
			}
			// For example, if component A is valid and component B has no `actions`, A is stored,
			// then B clears the map and stops the loop, and the request fails.
			if (!bIsCheckCorrect) {
				componentActionsMap.clear();
				break;
			} else {
				componentActionsMap.put(componentid, actionsMap);
			}
		}
    	//检查参数的正确性
		if (!bIsCheckCorrect) {
			onFinish(FLAG_SERVICE_FAILED, "JS请求参数异常!");
		} else {
			onProcess();
		}
	}
	
	/**
	 * 参数校验通过后的处理，默认不做处理
	 */
	public void onProcess() {
	}
}
