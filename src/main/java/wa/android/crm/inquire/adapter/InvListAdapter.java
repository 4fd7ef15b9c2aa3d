/*
 * Adapts a list of InvItemVO to list rows, inflating the row layout only when no recycled view is
 * given and refilling its three text fields on every getView.
 */
package wa.android.crm.inquire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import wa.android.crm.inquire.data.InvItemVO;
import wa.android.salesorder.R;

/** The rows of the available-quantity list: name, code and specification, quantity and unit. */
public class InvListAdapter extends BaseAdapter {

	private final Context context;
	private final List<InvItemVO> list;

	public InvListAdapter(Context context, List<InvItemVO> list) {
		this.context = context;
		// The list is kept as given, so items the owner adds appear after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A reused view skips inflation; every field is set below, so no text from an old row
			// remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.invlist_item, parent, false);
		}
		// Code and spec are joined by two spaces only when spec is non-empty, e.g. code A01 with
		// spec 10mm gives "A01  10mm", and with no spec just "A01"; a null unit is shown as empty.
		InvItemVO item = list.get(position);
		((TextView) convertView.findViewById(R.id.invitem_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.invitem_code)).setText(item.getCode()
				+ (item.getSpec() == null || item.getSpec().length() == 0 ? "" : "  " + item.getSpec()));
		((TextView) convertView.findViewById(R.id.invitem_num)).setText(
				context.getString(R.string.inv_available, item.getNum(), item.getUnit() == null ? "" : item.getUnit()));
		return convertView;
	}
}
