/*
 * Gives every screen a LoadingDialog created in onCreate, toast helpers, and access to the App's
 * shared Network client and global map.
 */
package wa.android.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import wa.android.common.App;
import wa.android.common.dialog.LoadingDialog;
import wa.android.common.network.WARequestVO;
import wa.android.yonyoucrm.R;

/**
 * Base of the app's screens: a waiting dialog, toasts and requests to the server.
 */
public class BaseActivity extends FragmentActivity {

	protected LoadingDialog progress;

	/** The function name and title a screen gives for the usage log. */
	protected String APPLogFunName;
	protected String APPLogFunTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created here, so showProgress and hideProgress may be called only after
		// onCreate.
		progress = new LoadingDialog(this);
		progress.setMessage(getString(R.string.loading));
	}

	public void showProgress() {
		showProgress(true);
	}

	/**
	 * Passing false keeps the dialog up until hideProgress, as during login.
	 */
	public void showProgress(boolean cancelable) {
		progress.setCancelable(cancelable);
		progress.show();
	}

	/**
	 * Keeps whatever cancelable setting the last call left.
	 */
	public void showProgress(String message) {
		progress.setMessage(message);
		progress.show();
	}

	public void hideProgress() {
		progress.dismiss();
	}

	public void toastMsg(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void toastMsg(int resId) {
		toastMsg(getString(resId));
	}

	/** Sends the request; its listener is told on the main thread. */
	public void request(String url, WARequestVO requestVO) {
		((App) getApplication()).getNetworkInstance().request(url, requestVO);
	}

	/** Adds an empty space at the end of a scrolling form, so that its last row can be scrolled clear of the edge. */
	public void addBlankView(ViewGroup parent) {
		View blank = new View(this);
		// 60 dp in pixels, for example 120 at density 2.0; the cast drops any fraction.
		blank.setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
		parent.addView(blank);
	}

	/** Hands a value to the next screen through the App. */
	public void putGlobalVariable(String key, Object value) {
		((App) getApplication()).addGlobalVariable(key, value);
	}

	/** Screens of the app's own settings say true. */
	public boolean isSystemActivity() {
		return false;
	}
}
