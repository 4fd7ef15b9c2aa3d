/*
 * A lazily made singleton that stores the pre-login body as raw text under one preference key and
 * can delete it; nothing here parses that text.
 */
package wa.android.common.network.prelogin;

import android.content.Context;

import wa.android.common.utils.PreferencesUtil;

/**
 * Keeps what the pre-login reply's body says about the servers requests are dispatched to.
 */
public class NetWorkDispatchService {

	private static final String KEY = "dispatchresults";

	private static NetWorkDispatchService instance;

	/**
	 * Synchronized so that two threads asking for the first time still share one instance.
	 */
	public static synchronized NetWorkDispatchService getInstance() {
		if (instance == null) {
			instance = new NetWorkDispatchService();
		}
		return instance;
	}

	/** Drops the kept results when refresh is set; the next pre-login reply brings new ones. */
	public void cacheData(Context context, boolean refresh) {
		if (refresh) {
			// With refresh false, the kept results are left as they are.
			PreferencesUtil.delPreference(context, KEY);
		}
	}

	public void processDispatchResults(String json, Context context) {
		PreferencesUtil.writePreference(context, KEY, json);
	}
}
