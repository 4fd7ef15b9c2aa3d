/*
 * Adds a server component id to the crm search-list screen. onCreate reads the "componentid" extra
 * after the superclass setup and keeps the default when the extra is missing or empty.
 */
package wa.android.libs.commonform.activity;

import android.os.Bundle;

/**
 * The search-list screen base of the libs pickers: the crm one, plus the server component the
 * picker's requests go to (extra "componentid", "WA00053" when not given).
 */
public abstract class SerarchListActivity extends wa.android.crm.commonform.activity.SerarchListActivity {

	public static final String EXTRE_COMPONENTID = "componentid";

	/**
	 * Subclasses build their requests with this id; it holds the default until onCreate replaces
	 * it.
	 */
	protected String componentid = "WA00053";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra(EXTRE_COMPONENTID);
		if (id != null && id.length() > 0) {
			componentid = id;
		}
	}
}
