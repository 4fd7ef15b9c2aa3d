/*
 * A web view for one H5 page with DOM storage on, the PlusWebview bridge and ServicePlugin
 * attached under FEATURE before the page loads, so the page can reach the plug-in from its first
 * script.
 */
package wa.android.yonyoucrm.h5.fragment;

import android.app.Activity;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.PlusWebview;

import wa.android.yonyoucrm.h5.plugin.ServicePlugin;

/**
 * A web view showing one H5 page, made with its URL (CustomCarouselView copies one by its URL); the
 * page reaches the app's plug-in as plus.bridge.exec(FEATURE, "callService", [callbackId, request]).
 */
public class Html5View extends WebView {

	/** The feature name pages call the app's plug-in (ServicePlugin) by. */
	public static final String FEATURE = "ServicePlugin";

	private final String url;

	public Html5View(Activity activity, String url) {
		super(activity);
		this.url = url;
		getSettings().setDomStorageEnabled(true);
		// The page's host: JavaScript on, the bridge script and the plug-in under its feature name.
		new PlusWebview(this).addFeature(FEATURE, new ServicePlugin());
		// A null URL leaves the view empty rather than loading anything.
		if (url != null) {
			loadUrl(url);
		}
	}

	/** The URL the view was made with (not the page it may have moved on to). */
	@Override
	public String getUrl() {
		return url;
	}
}
