/*
 * Shows an action record with the generic detail screen. After the base onCreate, initialViews
 * must run before initialData, so the data has views to fill.
 */
package wa.android.crm.action.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of an action (object type 5), opened again after a save: the generic read-only detail of the record.
 */
public class ActionDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
