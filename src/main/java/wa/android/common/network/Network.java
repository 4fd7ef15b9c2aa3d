/*
 * Serializes a WARequestVO, adds appid, usrid and sessionid from the saved login, and posts it
 * through HttpURLConnection on a pooled worker thread. On HTTP 200 the worker stores the
 * lowercased headers and the raw body on the request. For action requests it also parses the reply
 * and sets each request action's resActionVO through putReplies. deliver then hands the result to
 * the main looper, which calls the listener. Any other status reaches onRequestFailed unchanged,
 * and any exception arrives as -1. Requests run at the same time, so replies may come back in any
 * order.
 */
package wa.android.common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.android.common.App;
import wa.android.common.AppConfig;
import wa.android.common.network.login.SavedLoginConfig;

/**
 * The client side of the wire format (README, "Wire format"): posts a request's actions as UTF-8
 * JSON on a worker thread, puts each reply action on its request action, and tells the request's
 * listener on the main thread. No encryption or compression is spoken.
 */
public class Network {

	private final Context context;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Bound to the main looper, so listeners always run on the UI thread, whichever worker
	 * finished.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** One per App, which makes it; others reach it through {@link #getInstance}. */
	public Network(Context context) {
		// Only the application context is kept, so this long-lived object holds no activity.
		this.context = context.getApplicationContext();
	}

	public static Network getInstance(Context context) {
		// The application class must be App, or the cast fails.
		return ((App) context.getApplicationContext()).getNetworkInstance();
	}

	/** The login this client talks to the server with. */
	public SavedLoginConfig getLoginManager() {
		return SavedLoginConfig.getInstance(context);
	}

	/**
	 * These four return fixed values, and nothing in send reads them.
	 */
	public boolean isEncrypt() {
		return false;
	}

	public int getEncryptiontype() {
		return 0;
	}

	public boolean isCompress() {
		return false;
	}

	public int getDpOrder() {
		return 0;
	}

	/**
	 * Sends the request's actions, with the app id and the saved login's user and session.
	 */
	public void request(String url, WARequestVO requestVO) {
		JSONObject body;
		try {
			// The session fields are read at send time, so a request built before login goes out
			// with the current session.
			body = requestVO.toJSONData();
			SavedLoginConfig config = SavedLoginConfig.getInstance(context);
			body.put("appid", AppConfig.getAppId());
			body.put("usrid", config.getUserId());
			body.put("sessionid", config.getSessionId());
		} catch (JSONException e) {
			// A body that cannot be built is thrown on the caller's thread before any network work
			// starts, and the listener is not called.
			throw new IllegalStateException(e);
		}
		send(url, body.toString(), requestVO, null, true);
	}

	/**
	 * Sends a request body kept from earlier (its actions as toJSONData made them) under the saved
	 * login of now, as {@link #request(String, WARequestVO)} does; the actions of component
	 * componentId are then made from the reply.
	 */
	public void request(String url, String json, WARequestVO requestVO, String componentId) {
		String body = json;
		try {
			// Parsing checks that json is a JSON object. The saved session fields then overwrite
			// any it already holds, such as a stale sessionid.
			JSONObject kept = new JSONObject(json);
			SavedLoginConfig config = SavedLoginConfig.getInstance(context);
			kept.put("appid", AppConfig.getAppId());
			kept.put("usrid", config.getUserId());
			kept.put("sessionid", config.getSessionId());
			body = kept.toString();
		} catch (JSONException | RuntimeException e) {
			// not a kept request body: it goes as it is
		}
		send(url, body, requestVO, componentId, true);
	}

	/**
	 * The pre-login request: the listener reads the reply's headers from the request it is given.
	 */
	public void preLoginRequest(String url, RequestListener listener) {
		// hasActions is false here: the body is an empty object and the reply is not parsed, so
		// only the headers and responseJson are filled.
		send(url, "{}", new WARequestVO(listener), null, false);
	}

	private void send(final String url, final String body, final WARequestVO requestVO,
			final String componentId, final boolean hasActions) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Holds the HTTP status. deliver treats 0 as success, so the 200 path passes 0
				// instead of the status.
				int failure;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Fifteen seconds are allowed to connect and thirty to read. A timeout is an
					// IOException and ends as -1.
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
					// Asking for the response code also sends the request. A non-200 status skips
					// the body and reaches the listener unchanged, for example 404.
					failure = connection.getResponseCode();
					if (failure == HttpURLConnection.HTTP_OK) {
						String reply = read(connection.getInputStream());
						// The headers and body are stored before the reply is parsed. If parsing
						// then fails, the listener gets -1 while the request already holds both.
						requestVO.setHeaderlist(headers(connection));
						// A blank body is stored as null. For an action request, that body then
						// fails to parse as an object and ends as -1.
						requestVO.setResponseJson(reply.trim().isEmpty() ? null : reply);
						if (hasActions) {
							putReplies(requestVO, new JSONObject(reply), componentId);
						}
						deliver(requestVO, 0);
						return;
					}
				} catch (IOException | JSONException | RuntimeException e) {
					// This covers unreachable hosts, timeouts, malformed URLs, replies that are
					// not the expected JSON, and missing required fields such as flag.
					failure = -1;
				}
				deliver(requestVO, failure);
			}
		});
	}

	private void deliver(final WARequestVO requestVO, final int failure) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// A request made with a null listener is still sent; only the callback is skipped.
				RequestListener listener = requestVO.getListener();
				if (listener == null) {
					return;
				}
				if (failure == 0) {
					listener.onRequested(requestVO);
				} else {
					listener.onRequestFailed(failure);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private static Header[] headers(HttpURLConnection connection) {
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key, and it is not a header.
			if (field.getKey() == null) {
				continue;
			}
			// Header names are case-insensitive and servers differ in how they spell them; they
			// reach the app in lower case (PreLoginManager matches xmppip and xmppport exactly).
			for (String value : field.getValue()) {
				headers.add(new BasicHeader(field.getKey().toLowerCase(Locale.ROOT), value));
			}
		}
		return headers.toArray(new Header[0]);
	}

	/**
	 * Puts each reply action on the request action of the same component with the same type, in
	 * order. For componentId, the request's actions of that component are made from the reply.
	 */
	static void putReplies(WARequestVO requestVO, JSONObject reply, String componentId)
			throws JSONException {
		JSONArray components = reply.getJSONArray("components");
		for (int c = 0; c < components.length(); c++) {
			JSONObject component = components.getJSONObject(c);
			String id = component.getString("componentid");
			// The component is looked up by the reply's id. An id the request lacks adds an empty
			// component to it, and unless that id is componentId, its replies are then dropped.
			List<WAReqActionVO> actions = requestVO.getReqComponentVO(id).actionList;
			if (id.equals(componentId)) {
				// For componentId, the existing request actions are discarded and rebuilt from the
				// reply, one new action per reply action.
				actions.clear();
			}
			// open holds the request actions not yet answered, so each gets at most one reply. For
			// example, with request actions [A, B, A] and replies [A, A, B], the first A takes the
			// first reply, the second A takes the second, and B takes the third.
			List<WAReqActionVO> open = new ArrayList<WAReqActionVO>(actions);
			JSONArray replies = component.getJSONArray("actions");
			for (int a = 0; a < replies.length(); a++) {
				WAResActionVO res = toResAction(replies.getJSONObject(a));
				WAReqActionVO target = null;
				for (WAReqActionVO action : open) {
					if (action.getActiontype().equals(res.actiontype)) {
						target = action;
						break;
					}
				}
				// A reply action with no unanswered request action of its type is dropped, unless
				// it belongs to componentId.
				if (target == null && id.equals(componentId)) {
					target = WAReqActionVO.createCommonActionVO(res.actiontype);
					actions.add(target);
				}
				if (target != null) {
					open.remove(target);
					target.resActionVO = res;
				}
			}
		}
	}

	private static WAResActionVO toResAction(JSONObject json) throws JSONException {
		WAResActionVO res = new WAResActionVO();
		res.actiontype = json.getString("actiontype");
		// flag is required, so a reply action without it fails the whole request with -1; desc is
		// null when absent.
		res.flag = json.getInt("flag");
		res.desc = json.optString("desc", null);
		JSONArray structs = json.optJSONArray("responselist");
		// A missing responselist or returnvalue leaves the list empty instead of failing.
		for (int s = 0; structs != null && s < structs.length(); s++) {
			WAResStructVO struct = new WAResStructVO();
			JSONArray values = structs.getJSONObject(s).optJSONArray("returnvalue");
			for (int v = 0; values != null && v < values.length(); v++) {
				struct.returnValue.add(toJava(values.get(v)));
			}
			res.responseList.add(struct);
		}
		return res;
	}

	/** JSON objects become HashMaps, arrays ArrayLists and every leaf a String. */
	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// Numbers and booleans become text: 12 becomes "12" and true becomes "true". JSON null
		// becomes Java null.
		return value == JSONObject.NULL ? null : value.toString();
	}
}
