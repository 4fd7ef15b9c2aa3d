package wa.android.crm.customer.activity;

import android.os.Bundle;

import wa.android.crm.commonform.activity.CFDetailActivity;

/**
 * The detail screen of a customer (object type 1): the generic read-only detail of the record.
 */
public class CustomerDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}
}
