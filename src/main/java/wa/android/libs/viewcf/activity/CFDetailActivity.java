/*
 * A detail screen built on the common detail activity. onCreate prepares the views and the record
 * id, lets the subclass configure itself in beforeInitView, then has it load with getdetailData.
 * Once the base class shows the data, updateUI adds the edit and delete buttons the subclass
 * enabled. A confirmed delete calls deleteDetal, and the MSG_DELETED reply closes the screen with
 * a result. The set* flags are read at fixed points, so they must be set in beforeInitView or
 * before the data arrives.
 */
package wa.android.libs.viewcf.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Map;

import wa.android.yonyoucrm.R;

/**
 * The generic read-only detail screen driven by hooks, as the visit screens use it: the subclass
 * names its provider and record in beforeInitView(), loads it in getdetailData() and deletes it in
 * deleteDetal(); everything else is the common detail screen.
 */
public abstract class CFDetailActivity extends wa.android.crm.commonform.activity.CFDetailActivity {

	/** The reply code of a finished delete. */
	public static final int MSG_DELETED = 119;

	/** The record's main type, as the subclass's provider sends it. */
	protected String miantype;
	protected String componentid = "WA00053";
	/** The record's id (extra "id"). */
	protected String billid;

	private boolean isNeedRbtn = false;
	private boolean isNeedDbtn = false;
	private boolean isNeedLbtn = true;
	private boolean isNeedRefresh = false;
	private Class<?> activityAfterDelete;
	private Button deleteButton;

	/** Reads the subclass's extras and sets its provider, title and buttons. */
	protected abstract void beforeInitView();

	/** Sends the request for the record; the reply comes to handler. */
	protected abstract void getdetailData();

	/** Deletes the record; the provider answers MSG_DELETED when done. */
	protected abstract void deleteDetal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		parseIntent(getIntent());
		billid = getIntent().getStringExtra("id");
		// The extra "id" becomes both billid and the base class's objectid before beforeInitView
		// runs, so the hook already sees it.
		objectid = billid;
		beforeInitView();
		// A subclass that set only funInfo gets it wrapped as a one-item listf, so the load always
		// has a function list. A listf the subclass filled itself is left alone.
		if (funInfo != null && (listf == null || listf.isEmpty())) {
			listf = new java.util.ArrayList<wa.android.libs.commonform.data.FunInfoVO>();
			listf.add(funInfo);
		}
		initTitleText(objectType);
		// isNeedLbtn is read only here, so setIsNeedLbtn has an effect only when called in
		// beforeInitView.
		backBtn.setVisibility(isNeedLbtn ? View.VISIBLE : View.INVISIBLE);
		editBtn.setVisibility(View.GONE);
		getdetailData();
	}

	@Override
	protected void handleDetailMessage(Message msg) {
		// A finished delete is handled here and never passed to the base class. The progress
		// dialog, if any, is dismissed, a toast is shown and the screen closes.
		if (msg.what == MSG_DELETED) {
			if (progressDlg != null) {
				progressDlg.dismiss();
			}
			toastMsg(R.string.cfd_deleted);
			afterDelete();
			return;
		}
		super.handleDetailMessage(msg);
	}

	@Override
	protected void updateUI(Map map) {
		super.updateUI(map);
		// Edit and delete only as the subclass asked.
		editBtn.setVisibility(isNeedRbtn && showFormData != null ? View.VISIBLE : View.GONE);
		// updateUI can run again after a reload. addDeleteButton first removes the earlier button,
		// so only one is shown.
		if (isNeedDbtn && showFormData != null) {
			addDeleteButton();
		}
	}

	/** A red delete button under the detail; it asks before deleting. */
	private void addDeleteButton() {
		if (deleteButton != null && deleteButton.getParent() != null) {
			((LinearLayout) deleteButton.getParent()).removeView(deleteButton);
		}
		deleteButton = new Button(this);
		deleteButton.setBackgroundResource(R.drawable.button_bk_red);
		deleteButton.setTextColor(Color.WHITE);
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		deleteButton.setText(R.string.delete);
		deleteButton.setGravity(Gravity.CENTER);
		// 48dp tall with 8dp margins; on a density 3.0 screen that is 144px and 24px.
		float density = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * density));
		int m = (int) (8 * density);
		params.setMargins(m, m, m, m);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deleteDetal runs only after OK; cancel just closes the dialog.
				new AlertDialog.Builder(CFDetailActivity.this).setMessage(R.string.cfd_delete_confirm)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteDetal();
							}
						}).setNegativeButton(com.galnovex.utils.R.string.cancel, null).show();
			}
		});
		detailContent.addView(deleteButton, params);
	}

	/** After a delete: the screen named by setActivityAfterDelete opens on top, this one closes. */
	protected void afterDelete() {
		isneedrefresh = true;
		Intent data = new Intent();
		data.putExtra("id", billid);
		// Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK. Together with the
		// deleted id, it lets the opener tell a delete apart and drop that row.
		setResult(1, data);
		// Skipped when unset or when it names this same class, so the screen never reopens itself.
		// CLEAR_TOP brings an existing instance forward and closes the screens above it.
		if (activityAfterDelete != null && activityAfterDelete != getClass()) {
			Intent intent = new Intent(this, activityAfterDelete);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With refresh enabled, any result other than cancel reloads the record, and the base
		// class's handling is skipped entirely.
		if (isNeedRefresh && resultCode != RESULT_CANCELED) {
			isneedrefresh = true;
			getdetailData();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void refreshDetail() {
		getdetailData();
	}

	public void setTitleStr(String title) {
		titleStr = title;
		// titleStr is kept either way; the view is updated only when it exists.
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/** Whether the right (edit) button shows. */
	public void setIsNeedRbtn(boolean need) {
		isNeedRbtn = need;
	}

	/** Whether the delete button shows under the detail. */
	public void setIsNeedDbtn(boolean need) {
		isNeedDbtn = need;
	}

	/** Whether the left (back) button shows. */
	public void setIsNeedLbtn(boolean need) {
		isNeedLbtn = need;
	}

	/** Whether the record reloads when a screen opened from here comes back with a result. */
	public void setIsNeedRefresh(boolean need) {
		isNeedRefresh = need;
	}

	public void setActivityAfterDelete(Class<?> clazz) {
		activityAfterDelete = clazz;
	}
}
