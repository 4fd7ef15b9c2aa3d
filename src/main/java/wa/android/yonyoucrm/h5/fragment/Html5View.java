package wa.android.yonyoucrm.h5.fragment;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view showing one H5 page, made with its URL (CustomCarouselView copies one by its URL).
 */
public class Html5View extends WebView {

	private final String url;

	public Html5View(Activity activity, String url) {
		super(activity);
		this.url = url;
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient());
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
