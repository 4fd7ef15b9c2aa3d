// Stand-in for the window activity of the maker's H5 container SDK (which can't be had here; its web
// runtime is not in this tree). A window is an activity of the app's own subclass (TestActivity),
// known by its window id: the "winId" it was opened with, or else its getContextName(). It looks
// the container's resources up by name when it starts (SummerRes), shows the page of its "url" in a
// plain WebView, adds its "pageParam" to SummerRes' page parameters, hands its extras to onInit, and
// answers the SummerInvoker calls of its page: openWindow starts a window of its own kind (args
// "id", "url", "pageParam") and answers when that window has started; showWindow brings an open window to the front; closeWindow closes one (its own
// when no "id" is given). Each answers {"id"} through the CallbackContext, or an error for an
// unknown window. Only the members the app calls are here.
package com.draveto.summer.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.draveto.summer.core2.SummerInvoker;
import com.draveto.summer.resource.SummerRes;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class SummerActivity extends Activity implements SummerInvoker {

	public static final String EXTRA_WINDOW_ID = "winId";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PAGE_PARAM = "pageParam";

	/** The open windows by id. */
	private static final Map<String, SummerActivity> windows = new HashMap<String, SummerActivity>();
	/** The callbacks of openWindow calls whose window has not started yet, by window id. */
	private static final Map<String, CallbackContext> opening = new HashMap<String, CallbackContext>();

	private String windowId;

	/** The name the window is registered under when it was not opened with a window id. */
	public abstract String getContextName();

	/** Called once the window has started, with the extras it was opened with. */
	public abstract void onInit(Bundle bundle);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SummerRes.initResourceValue(this);
		FrameLayout container = new FrameLayout(this);
		container.setId(SummerRes.id.fl_container);
		setContentView(container);
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		if (!TextUtils.isEmpty(extras.getString(EXTRA_URL))) {
			WebView page = new WebView(this);
			container.addView(page);
			page.loadUrl(extras.getString(EXTRA_URL));
		}
		if (extras.getString(EXTRA_PAGE_PARAM) != null) {
			try {
				SummerRes.addPageParamJson(new JSONObject(extras.getString(EXTRA_PAGE_PARAM)));
			} catch (JSONException e) {
				// Only JSON objects are put under this extra.
			}
		}
		windowId = extras.getString(EXTRA_WINDOW_ID, getContextName());
		windows.put(windowId, this);
		onInit(extras);
		CallbackContext opened = opening.remove(windowId);
		if (opened != null) {
			opened.success(answer(windowId));
		}
	}

	@Override
	protected void onDestroy() {
		if (windows.get(windowId) == this) {
			windows.remove(windowId);
		}
		super.onDestroy();
	}

	/** This window's id. */
	public String getWindowId() {
		return windowId;
	}

	@Override
	public void openWindow(JSONObject args, CallbackContext callback) {
		String id = args.optString("id");
		if (TextUtils.isEmpty(id)) {
			callback.error("no window id");
			return;
		}
		if (windows.containsKey(id)) {
			showWindow(args, callback);
			return;
		}
		Intent intent = new Intent(this, getClass());
		intent.putExtra(EXTRA_WINDOW_ID, id);
		intent.putExtra(EXTRA_URL, args.optString("url"));
		JSONObject pageParam = args.optJSONObject("pageParam");
		if (pageParam != null) {
			intent.putExtra(EXTRA_PAGE_PARAM, pageParam.toString());
		}
		opening.put(id, callback);
		startActivity(intent);
	}

	@Override
	public void showWindow(JSONObject args, CallbackContext callback) {
		SummerActivity window = windows.get(args.optString("id"));
		if (window == null) {
			callback.error("no window: " + args.optString("id"));
			return;
		}
		Intent intent = new Intent(this, window.getClass());
		intent.putExtra(EXTRA_WINDOW_ID, window.windowId);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		callback.success(answer(window.windowId));
	}

	@Override
	public void closeWindow(JSONObject args, CallbackContext callback) {
		String id = args.optString("id", windowId);
		SummerActivity window = windows.remove(id);
		if (window == null) {
			callback.error("no window: " + id);
			return;
		}
		window.finish();
		callback.success(answer(id));
	}

	private static JSONObject answer(String id) {
		JSONObject answer = new JSONObject();
		try {
			answer.put("id", id);
		} catch (JSONException e) {
			// A string value under a string key is always accepted.
		}
		return answer;
	}
}
