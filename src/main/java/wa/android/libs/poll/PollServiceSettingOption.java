/*
 * A yes/no setting row. A tap flips its checked state, lets the parent row handle the click, then
 * records the new state as the poll service's running flag.
 */
package wa.android.libs.poll;

import android.content.Context;
import android.view.View;

import wa.android.common.activity.NewPushSettingOptionYN;
import wa.android.lib.push.R;

/**
 * The polling on/off row, kept in the preference appid + "PollConfig". The poll service talks to
 * a push server that can't be had, so a tap keeps only the app-side state: the row's preference and
 * WAPollConfigUtil's running flag.
 */
public class PollServiceSettingOption extends NewPushSettingOptionYN {
	private static final long serialVersionUID = 1L;
	private transient Context context;

	public PollServiceSettingOption(Context context, String appid) {
		super(context, appid + "PollConfig");
		// The application context is kept rather than the Activity. Because the field is
		// transient, it is null in a copy read back by deserialization.
		this.context = context.getApplicationContext();
		setDes(context.getResources().getText(R.string.enable_poll_service).toString());
	}

	@Override
	public void onClick(View view) {
		checkState = !checkState;
		super.onClick(view);
		WAPollConfigUtil.setServiceRunning(context, checkState);
	}
}
