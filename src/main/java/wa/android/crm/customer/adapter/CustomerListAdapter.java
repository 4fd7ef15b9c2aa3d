/*
 * Shows customer form records as list rows by handing the list straight to the shared object-row
 * adapter, adding no behaviour of its own.
 */
package wa.android.crm.customer.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the customer form-record list.
 */
public class CustomerListAdapter extends ObjectRowAdapter {

	public CustomerListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
