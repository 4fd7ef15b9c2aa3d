/*
 * A settings row drawn as a flat white button with red 16dip text. It asks for confirmation and,
 * once confirmed, unregisters push, stops the poll service and opens the trigger activity.
 */
package wa.android.wamodulecrm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import wa.android.common.activity.SettingOptionView;
import wa.android.libs.poll.WAPollConfigUtil;
import wa.android.libs.push.PushManager;
import wa.android.yonyoucrm.R;

public class SettingOptionLogout extends SettingOptionView {

	/*
	 * 获取一个view作为按钮按钮 (non-Javadoc)
	 * 
	 * @see
	 * wa.android.common.activity.SettingOptionView#getView(android.content.Context
	 * )
	 */
	@Override
	public View getView(final Context context) {
		Button button = new Button(context);

		button.setBackgroundColor(Color.parseColor("#ffffff"));
		button.setIncludeFontPadding(false);
		button.setGravity(Gravity.CENTER);
		button.setText(R.string.eixt);
		button.setTextColor(Color.parseColor("#ed1c24"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Clears the default Button padding so only the center gravity positions the text.
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm is wired as the negative button and cancel as the positive one; cancel
				// has no listener and only closes the dialog.
				new AlertDialog.Builder(context).setTitle(R.string.eixt)
						.setMessage(context.getResources().getString(R.string.is_eixt))
						.setNegativeButton(com.galnovex.utils.R.string.certain, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Class clazz = getTriggerClazz();
								// 解除推送和轮询
								unregisterService();
								if (clazz != null) {
									Intent intent = new Intent(context, clazz);
									context.startActivity(intent);
								}
							}

							private void unregisterService() {
								PushManager.getInstance().unRegisterApp(context);
								WAPollConfigUtil.setServiceRunning(context,
										false);
							}
						}).setPositiveButton(com.galnovex.utils.R.string.cancel, null).show();

			}
		});
		return button;
	}
}
