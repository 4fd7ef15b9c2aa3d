/*
 * Opens a contact's detail screen on the inherited common-form detail: after the base onCreate it
 * builds the views, then loads the record.
 */
package wa.android.crm.contact.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of a contact (object type 3): the generic read-only detail of the record.
 */
public class ContactDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
