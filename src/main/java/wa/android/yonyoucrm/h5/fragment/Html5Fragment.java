/*
 * Hosts an H5 page inside another screen, its view made from the "url" argument. Like
 * Html5Activity, it listens for local "summer" broadcasts only while resumed and passes their
 * "params" to Html5Activity.openSummerWindow. It also keeps one-shot result callbacks by request
 * code for services that start other screens.
 */
package wa.android.yonyoucrm.h5.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import wa.android.yonyoucrm.h5.activity.Html5Activity;
import wa.android.yonyoucrm.h5.services.OnActivityResultForJS;
import wa.android.yonyoucrm.h5.util.JSServiceBroadcastReceiver;

/**
 * An H5 page and its plug-in inside another screen: the page of the argument "url". Its page's
 * "summer" calls open their windows; the results of screens its services start come back here.
 */
public class Html5Fragment extends Fragment {

	private final SparseArray<OnActivityResultForJS> resultCallbacks = new SparseArray<OnActivityResultForJS>();
	private JSServiceBroadcastReceiver summerReceiver;

	private final Handler summerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message can arrive after the fragment is detached; without an activity there is
			// nothing to start the window from, so it is dropped.
			if (msg.what == 1 && getActivity() != null) {
				Html5Activity.openSummerWindow(getActivity(), (String) ((Map<?, ?>) msg.obj).get("params"));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and reused across each onResume/onPause pair.
		summerReceiver = new JSServiceBroadcastReceiver(summerHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(summerReceiver,
				new IntentFilter(JSServiceBroadcastReceiver.RECEIVE_TYPE_SUMMER));
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(summerReceiver);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each call makes a fresh view and loads the page again; with no arguments or no "url" the
		// view stays blank.
		return new Html5View(getActivity(), getArguments() == null ? null : getArguments().getString("url"));
	}

	/** Registers the service waiting for the result of the screen it starts with this request code. */
	public void rigisterActivityResult(int requestCode, OnActivityResultForJS callback) {
		resultCallbacks.put(requestCode, callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnActivityResultForJS callback = resultCallbacks.get(requestCode);
		if (callback != null) {
			// Removed before the RESULT_OK check, so a cancelled screen drops its callback without
			// calling it.
			resultCallbacks.remove(requestCode);
			if (resultCode == android.app.Activity.RESULT_OK) {
				callback.onActivityResult(data);
			}
		}
	}
}
