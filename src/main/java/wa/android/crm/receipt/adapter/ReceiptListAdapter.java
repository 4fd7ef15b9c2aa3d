/*
 * Shows receipt rows with ObjectRowAdapter's row handling unchanged. The constructor only passes
 * the context and the MajorObjectVO list up to it.
 */
package wa.android.crm.receipt.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the receipt list.
 */
public class ReceiptListAdapter extends ObjectRowAdapter {

	public ReceiptListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
