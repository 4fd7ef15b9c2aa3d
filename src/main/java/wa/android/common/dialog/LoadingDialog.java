/*
 * A ProgressDialog that every constructor makes indeterminate, so it spins without a progress
 * value. The two-argument constructor and show(boolean) both set whether the back key closes it.
 */
package wa.android.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning "please wait" dialog every screen shows while it waits for the server.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public LoadingDialog(Context context, boolean cancelable) {
		this(context);
		setCancelable(cancelable);
	}

	/** Shows the dialog, which the back key may or may not close. */
	public void show(boolean cancelable) {
		setCancelable(cancelable);
		show();
	}
}
