/*
 * Builds one action from its type and its parameters in the order added, and serializes it to
 * {actiontype, params:[{paramid, paramvalue}]}. Network later sets resActionVO from the reply,
 * matching by actiontype within the component.
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of a request; after the reply, {@link #resActionVO} holds the server's answer to it.
 */
public class WAReqActionVO {

	private String actiontype;

	private final List<WAParameter> params = new ArrayList<WAParameter>();

	/** The reply to this action; null until the reply has come, or when the reply lacks it. */
	public WAResActionVO resActionVO;

	/**
	 * Network also calls this to make actions for the reply actions of the component it rebuilds.
	 */
	public static WAReqActionVO createCommonActionVO(String actiontype) {
		WAReqActionVO action = new WAReqActionVO();
		action.actiontype = actiontype;
		return action;
	}

	/**
	 * Parameters are appended, so a key added twice is sent twice.
	 */
	public void addPar(String key, String value) {
		params.add(new WAParameterStr(key, value));
	}

	/** A parameter whose value is a list of JSON objects. */
	public void addPar(String key, ArrayList<JSONObject> list) {
		params.add(WAParameterExt.newWAParameterGroup(key, list));
	}

	public void addPar(WAParameterExt param) {
		params.add(param);
	}

	public String getActiontype() {
		return actiontype;
	}

	/**
	 * This is the live list, so changing it changes what is sent.
	 */
	public List<WAParameter> getParams() {
		return params;
	}

	JSONObject toJSONData() throws JSONException {
		JSONArray paramArray = new JSONArray();
		for (WAParameter param : params) {
			JSONObject p = new JSONObject();
			p.put("paramid", param.key);
			p.put("paramvalue", param.toJSONValue());
			paramArray.put(p);
		}
		JSONObject action = new JSONObject();
		action.put("actiontype", actiontype);
		action.put("params", paramArray);
		return action;
	}
}
