package wa.android.libs.commonform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import wa.android.libs.commonform.view.CheckRowView;
import wa.android.libs.commonform.data.ActionRefInfoVO;

/**
 * The related-object chain picker's rows: the choice's name and a tick for the chosen one.
 */
public class ReferTOListAdapter extends BaseAdapter {

	private Context context;
	private List<ActionRefInfoVO> list;

	public ReferTOListAdapter(Context context, List<ActionRefInfoVO> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/** The id is the position, which the pickers' item clicks use as the index. */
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
		ActionRefInfoVO item = list.get(position);
		holder.row.setTexts(item.getName(), null);
		holder.selecetedView.setChecked(item.getIsSelected());
		return convertView;
	}

	/** The views of one row; selecetedView is the row's tick box. */
	public static class ViewHolder {
		public CheckBox selecetedView;
		CheckRowView row;
	}
}
