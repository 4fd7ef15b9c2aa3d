/*
 * Shows a pushed mail message from two intent extras: typename as the title and a single row for
 * msgid.
 */
package wa.android.nc631.message.activity;

import android.os.Bundle;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.PushFieldsActivity;

/**
 * A mail message a push points at (extras msgid, typename): its type as the title and its number.
 */
public class MsgDetailActivity extends PushFieldsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("typename"));
		// Only msgid gets a row; any other extra the push carries is not shown.
		addRow(R.string.push_msgid, getIntent().getStringExtra("msgid"));
	}
}
