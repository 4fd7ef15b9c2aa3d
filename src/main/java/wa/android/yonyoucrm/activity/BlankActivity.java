/*
 * Shows a pushed text message under a fixed title, with its content extra as the only text.
 */
package wa.android.yonyoucrm.activity;

import android.os.Bundle;

import wa.android.yonyoucrm.R;

/**
 * A text push message (extra content) shown as it came.
 */
public class BlankActivity extends PushFieldsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.push_message_title));
		// The content is passed as it came; a missing extra passes null to addText.
		addText(getIntent().getStringExtra("content"));
	}
}
