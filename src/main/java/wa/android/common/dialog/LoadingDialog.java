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
}
