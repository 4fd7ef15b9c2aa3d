/*
 * Shows a progress dialog that holds an optional message. The constructors choose the style,
 * message and layout id, and onCreate inflates the view and sets the message when it first runs.
 * showProgressDialog and removeProgressDialog wrap show and dismiss and ignore any exception.
 */
package com.draveto.summer.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.util.ResourceUtil;

public class LoadingProgressDialog extends Dialog {
	private TextView msgTV;

	private Context context;
	private String message;
	private int layoutId;

	public LoadingProgressDialog(Context context, String message) {
		super(context, ResourceUtil.getStyleId(context, "common_progress_dialog"));
		this.context = context;
		this.message = message;
		layoutId = ResourceUtil.getLayoutId(context, "progress_dialog");
	}
	
	public LoadingProgressDialog(Context context, int strId) {
		super(context, ResourceUtil.getStyleId(context, "common_progress_dialog"));
		this.context = context;
		this.message = context.getString(strId);
		layoutId = ResourceUtil.getLayoutId(context, "progress_dialog");
	}

	/**
	 * Lets the caller pass the theme and layout id directly instead of looking them up by name.
	 */
	public LoadingProgressDialog(Context context, int theme, int layoutId,
			String message) {
		super(context, theme);
		this.context = context;
		this.message = message;
		this.layoutId = layoutId;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResourceUtil.getLayoutId(context, "progress_dialog"), null);
		msgTV = (TextView) view.findViewById(ResourceUtil.getId(context, "loadingmsg_tv"));
		// A null or empty message leaves the layout's own text in place.
		if (!TextUtils.isEmpty(message))
			msgTV.setText(message);
		setContentView(view);
	}

	/**
	 * msgTV exists only after onCreate, which runs on the first show; before that, a non-empty
	 * message is kept and applied by onCreate.
	 */
	public void showProgressDialog(String message) {
		try {
			// Dismissing first means a dialog that is already showing is shown again with the new
			// message.
			if (isShowing())
				dismiss();
			if (!TextUtils.isEmpty(message)) {
				this.message = message;
				if (msgTV != null)
					msgTV.setText(message);
			}
			show();
		} catch (Exception e) {

		}
	}

	/**
	 * Calls dismiss only while the dialog is showing, and any exception it throws is ignored.
	 */
	public void removeProgressDialog() {
		try {
			if (isShowing())
				dismiss();
		} catch (Exception e) {

		}
	}
}
