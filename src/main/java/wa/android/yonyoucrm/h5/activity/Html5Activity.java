/*
 * Shows one H5 page in a web view under a title bar that follows the page's title. The page URL is
 * built from the launching intent's "url" plus its other text extras. While the screen is in front
 * it listens for local "summer" broadcasts, and the handler opens the summer window through
 * openSummerWindow. Services that start other screens register a request code with
 * rigisterActivityResult, and onActivityResult hands them an OK result once. Back walks the page's
 * history before closing the screen.
 */
package wa.android.yonyoucrm.h5.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import com.draveto.summer.core.SummerActivity;
import com.galnovex.cord.TestActivity;

import org.json.JSONException;
import org.json.JSONObject;

import wa.android.common.activity.BaseActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.h5.fragment.Html5View;
import wa.android.yonyoucrm.h5.services.OnActivityResultForJS;
import wa.android.yonyoucrm.h5.util.JSServiceBroadcastReceiver;

/**
 * A screen holding one H5 page and its plug-in: the page of the extra "url", every other text extra
 * added to it as a query parameter (the score row's saved parameters). A page's "summer" call opens
 * the summer container's window (TestActivity) on the page it asks for (params {url, ...}).
 */
public class Html5Activity extends BaseActivity {

	private Html5View page;
	private boolean keyBack;
	/**
	 * Callbacks by request code; each is removed when its result arrives, so one registration
	 * answers at most one result.
	 */
	private final SparseArray<OnActivityResultForJS> resultCallbacks = new SparseArray<OnActivityResultForJS>();
	private JSServiceBroadcastReceiver summerReceiver;

	/**
	 * Runs on the main thread, so the window starts from the UI thread; only messages with what 1
	 * act, and their obj must be a map whose "params" entry is the JSON text.
	 */
	private final Handler summerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				openSummerWindow(Html5Activity.this, (String) ((Map<?, ?>) msg.obj).get("params"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html5);
		findViewById(R.id.html5_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final TextView title = (TextView) findViewById(R.id.html5_title);
		// pageUrl returns null without a "url" extra, and then the view loads nothing.
		page = new Html5View(this, pageUrl(getIntent()));
		page.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		((ViewGroup) findViewById(R.id.html5_container)).addView(page,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Made here but registered only in onResume and removed in onPause, so only the screen in
		// front opens summer windows.
		summerReceiver = new JSServiceBroadcastReceiver(summerHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(summerReceiver,
				new IntentFilter(JSServiceBroadcastReceiver.RECEIVE_TYPE_SUMMER));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(summerReceiver);
		super.onPause();
	}

	/** The extra "url" with each other text extra as a query parameter. */
	private static String pageUrl(Intent intent) {
		Bundle extras = intent.getExtras();
		String url = extras == null ? null : extras.getString("url");
		if (url == null) {
			return null;
		}
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (!"url".equals(key) && value instanceof String) {
				builder.appendQueryParameter(key, (String) value);
			}
		}
		return builder.build().toString();
	}

	/**
	 * Opens the summer window a page's "summer" call asks for: params is a JSON object with the
	 * window's "url" and the parameters to hand its page.
	 */
	public static void openSummerWindow(Context context, String params) {
		JSONObject json = null;
		try {
			json = params == null ? null : new JSONObject(params);
		} catch (JSONException e) {
			json = null;
		}
		// optString gives "" for a missing key, so null, malformed JSON, no "url" and an empty
		// "url" all end here in a toast; the context must be a BaseActivity for that cast.
		if (json == null || json.optString("url").length() == 0) {
			((BaseActivity) context).toastMsg(R.string.h5_summer_nourl);
			return;
		}
		Intent intent = new Intent(context, TestActivity.class);
		// Removing "url" leaves only the page parameters: {"url":"a.html","id":5} gives the URL
		// "a.html" and the parameters {"id":5}.
		intent.putExtra(SummerActivity.EXTRA_URL, (String) json.remove("url"));
		intent.putExtra(SummerActivity.EXTRA_PAGE_PARAM, json.toString());
		context.startActivity(intent);
	}

	/** Back leaves the page's history first; leaving the screen stops late answers to the page. */
	@Override
	public void onBackPressed() {
		if (page.canGoBack()) {
			page.goBack();
		} else {
			// Set before finish so services answering later can see the page is gone.
			keyBack = true;
			finish();
		}
	}

	/** Whether the user has left the screen (its page gets no more answers). */
	public boolean bIsKeyBack() {
		return keyBack;
	}

	/** Registers the service waiting for the result of the screen it starts with this request code. */
	public void rigisterActivityResult(int requestCode, OnActivityResultForJS callback) {
		resultCallbacks.put(requestCode, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResultForJS callback = resultCallbacks.get(requestCode);
		if (callback != null) {
			// Removed before the RESULT_OK check, so a cancelled screen also drops its callback
			// without calling it.
			resultCallbacks.remove(requestCode);
			if (resultCode == RESULT_OK) {
				callback.onActivityResult(data);
			}
		}
	}
}
