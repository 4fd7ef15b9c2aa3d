/*
 * Builds the row's view from layout_setting_yn, drawing the switch from checkState, and handles
 * taps anywhere on the row. Each tap writes checkState to the preference, then redraws the switch,
 * then calls the listener, always in that order. checkState is read from the preference only once,
 * in the constructor.
 */
package wa.android.common.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import wa.android.common.utils.PreferencesUtil;
import wa.android.yonyoucrm.R;

/**
 * An on/off settings row kept in the preference prefKey ("true" or "false"; never set reads as
 * on). A tap stores checkState, which the subclass has set, and tells the listener.
 */
public class NewPushSettingOptionYN extends SettingOptionYN implements View.OnClickListener {

	private static final long serialVersionUID = 1L;

	private final String prefKey;

	/**
	 * Transient, like the listener and the switch view, so none of them survive when the row is
	 * serialized; onClick checks the last two for null.
	 */
	private transient Context context;

	private transient SettingOptionYNListener listener;

	protected boolean checkState;

	protected transient View checkbox;

	/**
	 * These are the switch drawables for on and off, and a subclass may replace them.
	 */
	protected int backGroundY = R.drawable.switch_on;

	protected int backGroundN = R.drawable.switch_off;

	public NewPushSettingOptionYN(Context context, String prefKey) {
		this.context = context;
		this.prefKey = prefKey;
		checkState = !PreferencesUtil.readPreference(context, prefKey).equals("false");
	}

	public void setSettingOptionYNListener(SettingOptionYNListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_yn, null);
		((TextView) view.findViewById(R.id.setting_yn_text)).setText(getDes());
		// Each call inflates a new row and points checkbox at that row's switch, so a tap redraws
		// only the view made last.
		checkbox = view.findViewById(R.id.setting_yn_check);
		checkbox.setBackgroundResource(checkState ? backGroundY : backGroundN);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		PreferencesUtil.writePreference(context, prefKey, String.valueOf(checkState));
		if (checkbox != null) {
			checkbox.setBackgroundResource(checkState ? backGroundY : backGroundN);
		}
		if (listener != null) {
			listener.onSettingOptionChanged(checkState);
		}
	}
}
