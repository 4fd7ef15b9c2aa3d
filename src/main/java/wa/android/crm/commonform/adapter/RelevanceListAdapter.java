package wa.android.crm.commonform.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.libs.commonform.view.CheckRowView;

/**
 * The related-record picker's rows: the record's name, its first list values under it and a tick
 * for the chosen record.
 */
public class RelevanceListAdapter extends BaseAdapter {

	private Context context;
	private List<MajorObjectVO> list;
	/** The picker's object type, as the caller gave it. */
	private String type;

	public RelevanceListAdapter(Context context, List<MajorObjectVO> list) {
		this.context = context;
		this.list = list;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/** The id is the position, which the picker's item click uses as the index. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			CheckRowView row = new CheckRowView(context);
			holder = new ViewHolder();
			holder.row = row;
			holder.selecetedView = row.getCheckBox();
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MajorObjectVO vo = list.get(position);
		List<ObjectListItem> items = vo.getObjectListItemList();
		String title = vo.getName();
		int first = 0;
		if (TextUtils.isEmpty(title) && items != null && !items.isEmpty()) {
			title = items.get(0).getValue();
			first = 1;
		}
		StringBuilder sub = new StringBuilder();
		if (items != null) {
			for (int i = first; i < items.size() && i < first + 2; i++) {
				String v = items.get(i).getValue();
				if (!TextUtils.isEmpty(v)) {
					if (sub.length() > 0) {
						sub.append("  ");
					}
					sub.append(v);
				}
			}
		}
		holder.row.setTexts(title, sub.toString());
		holder.selecetedView.setChecked(vo.getIsSelected() != null && vo.getIsSelected());
		return convertView;
	}

	static class ViewHolder {
		CheckBox selecetedView;
		CheckRowView row;
	}
}
