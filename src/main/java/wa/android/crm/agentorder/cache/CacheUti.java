/*
 * Offers to cache a request body in local storage when the network is poor, linking each saved
 * entry to CacheRequestActivity so that it can later be resent. It also formats the current time
 * for display. saveData2 asks the user first and reports the outcome with a toast.
 * saveDataWithoutCertain saves at once and shows a dialog only when saving succeeded.
 */
package wa.android.crm.agentorder.cache;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wa.android.localstorage.LocalStorageUtil;

public class CacheUti {
	/**
	 * A single static formatter that puts month/day and hour:minute on two lines, e.g.
	 * "03/15\n14:07". The default locale is taken once, when the class loads.
	 */
	private static SimpleDateFormat formatDateTime = new SimpleDateFormat(
			"MM/dd\nHH:mm", Locale.getDefault());

	/**
	 * The parameters are final because the click listener reads them after this method returns;
	 * nothing is stored until the user taps the positive button.
	 */
	public static void saveData2(final Context context, final int[] ver,
			final String json, final List<String> strings) {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("网络异常")
				.setMessage("当前网络信号不好，是否暂存？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (LocalStorageUtil.saveDataWithActivity(context, ver,
								json, strings, CacheRequestActivity.class)) {
							Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT)
									.show();
						}

					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					// The negative button only dismisses the dialog and nothing is stored.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	public static void saveDataWithoutCertain(Context context, int[] ver,
			String json, List<String> strings) {
		// There is no prompt here, and a failed save shows nothing at all.
		boolean flag = LocalStorageUtil.saveDataWithActivity(context, ver,
				json, strings, CacheRequestActivity.class);

		if (flag) {
			Dialog alertDialog = new AlertDialog.Builder(context)
					.setTitle("网络异常")
					.setMessage("当前网络信号不好，已暂存")
					.setNegativeButton("知道了", null).create();
			alertDialog.show();
		}
	}

	/**
	 * For example, at 14:07 on 15 March this returns "03/15\n14:07".
	 */
	public static String getCurTime() {
		return formatDateTime.format(new Date());
	}
}
