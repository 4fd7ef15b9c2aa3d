package wa.android.nc631.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import wa.android.libs.commonform.view.CheckRowView;
import wa.android.nc631.message.data.PersonVO;

/**
 * The person pickers' rows: name, department and a tick for each chosen person.
 */
public class PersonListAdapter extends BaseAdapter {

	private Context context;
	private List<PersonVO> list;

	public PersonListAdapter(Context context, List<PersonVO> list) {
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
		PersonVO item = list.get(position);
		holder.row.setTexts(item.getName(), item.getDeptname());
		holder.selecetedView.setChecked(item.getIsSelected());
		return convertView;
	}

	/** The views of one row; selecetedView is the row's tick box. */
	public static class ViewHolder {
		public CheckBox selecetedView;
		CheckRowView row;
	}
}
