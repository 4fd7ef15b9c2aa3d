/*
 * Shows contact list rows exactly as ObjectRowAdapter shows any major object list; the list it
 * receives goes straight to the base.
 */
package wa.android.crm.contact.adapter;

import android.content.Context;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.object.adapter.ObjectRowAdapter;

/**
 * Rows of the contact list.
 */
public class ContactListAdapter extends ObjectRowAdapter {

	public ContactListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		super(context, visitItemList);
	}
}
