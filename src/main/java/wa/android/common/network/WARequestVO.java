/*
 * Callers build the request through addWAActionVO. Network serializes it with toJSONData, and its
 * worker fills in the headers and body before the listener sees it. Components keep the order of
 * their first use and are found by id with a linear search, so each id appears only once.
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request: actions grouped by component id, in the order they were added. After the reply it
 * also holds the HTTP headers and the reply body.
 */
public class WARequestVO {

	private final RequestListener listener;

	private final List<WAReqComponentVO> components = new ArrayList<WAReqComponentVO>();

	/**
	 * Starts empty rather than null, so reading the headers of a failed or unsent request gives no
	 * entries.
	 */
	private Header[] headerlist = new Header[0];

	private String responseJson;

	public WARequestVO(RequestListener listener) {
		this.listener = listener;
	}

	public RequestListener getListener() {
		return listener;
	}

	public void addWAActionVO(String componentId, WAReqActionVO action) {
		// A new id adds a component at the end, and a known id appends to that component's list,
		// so actions for one id stay together whenever they were added.
		getReqComponentVO(componentId).actionList.add(action);
	}

	/**
	 * The component with this id; one is made (with no actions) when the request has none.
	 */
	public WAReqComponentVO getReqComponentVO(String componentId) {
		for (WAReqComponentVO component : components) {
			if (component.componentid.equals(componentId)) {
				return component;
			}
		}
		WAReqComponentVO component = new WAReqComponentVO();
		component.componentid = componentId;
		components.add(component);
		return component;
	}

	public Header[] getHeaderlist() {
		return headerlist;
	}

	/**
	 * Only Network's worker sets these, before posting to the listener, so the listener reads them
	 * on the main thread after they are written.
	 */
	void setHeaderlist(Header[] headerlist) {
		this.headerlist = headerlist;
	}

	/** The reply body as the server sent it; null before the reply or when it had none. */
	public String getResponseJson() {
		return responseJson;
	}

	void setResponseJson(String responseJson) {
		this.responseJson = responseJson;
	}

	/** The request body without the session fields, which {@link Network} adds. */
	public JSONObject toJSONData() throws JSONException {
		// Gives the shape {"components":[{"componentid":"c1","actions":[...]}]}. A component with
		// no actions is still sent, with an empty array.
		JSONArray componentArray = new JSONArray();
		for (WAReqComponentVO component : components) {
			JSONArray actionArray = new JSONArray();
			for (WAReqActionVO action : component.actionList) {
				actionArray.put(action.toJSONData());
			}
			JSONObject c = new JSONObject();
			c.put("componentid", component.componentid);
			c.put("actions", actionArray);
			componentArray.put(c);
		}
		JSONObject data = new JSONObject();
		data.put("components", componentArray);
		return data;
	}
}
