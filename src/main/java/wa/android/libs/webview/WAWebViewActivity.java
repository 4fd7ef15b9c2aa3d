/*
 * Reads all of its options from the starting Intent in onCreate, then loads the page. The
 * title-bar back button and the system back key both go through onBackPressed.
 */
package wa.android.libs.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import wa.android.common.activity.BaseActivity;
import wa.android.yonyoucrm.R;

/**
 * A plain web screen: loads the extra "url" in a WebView under a title bar showing "url_title".
 * "url_navbar" = "Y" shows the title bar and "url_leftbtn" = "Y" its back button.
 */
public class WAWebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wawebview);
		// Only the exact text "Y" shows the bar; a missing or different extra hides it.
		findViewById(R.id.wawebview_navbar).setVisibility(
				"Y".equals(getIntent().getStringExtra("url_navbar")) ? View.VISIBLE : View.GONE);
		View back = findViewById(R.id.wawebview_back);
		back.setVisibility("Y".equals(getIntent().getStringExtra("url_leftbtn")) ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the system back behaviour, so it steps back through the page's history
				// before closing.
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.wawebview_title)).setText(getIntent().getStringExtra("url_title"));
		webView = (WebView) findViewById(R.id.wawebview_web);
		WebSettings settings = webView.getSettings();
		// Scripts and DOM storage are switched on here; a WebView has both off by default.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Links inside the page open here rather than in another browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// Without a url, the WebView stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/** Back goes back in the page's history first, then closes the screen. */
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
