/*
 * Shows a pushed notice from three intent extras: typename as the title, then one row for the
 * title and one for msgid, in that order.
 */
package wa.android.nc631.message.activity;

import android.os.Bundle;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.PushFieldsActivity;

/**
 * A notice a push points at (extras msgid, typeid, typename, title): its type as the title, the
 * notice's title and its number.
 */
public class AlertNotifyMsgDetailActivity extends PushFieldsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reaches setTitleText or addRow as null, since getStringExtra returns
		// null for an absent key.
		setTitleText(getIntent().getStringExtra("typename"));
		addRow(R.string.push_msgtitle, getIntent().getStringExtra("title"));
		addRow(R.string.push_msgid, getIntent().getStringExtra("msgid"));
	}
}
