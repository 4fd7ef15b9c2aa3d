/*
 * Base adapter for the pickers' tick rows. getView builds a CheckRowView only when no row can be
 * reused and stores a holder, with the row and its tick box, as the row's tag. On every call it
 * passes the row and the item at that position to bind. The list is held by reference, so changes
 * made to it show up once the adapter is notified.
 */
package wa.android.libs.commonform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

import wa.android.libs.commonform.view.CheckRowView;

/**
 * The pickers' list of tick rows (CheckRowView): each row carries a RowHolder as its tag, and a
 * subclass fills the row from its item.
 */
public abstract class CheckRowListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	protected CheckRowListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, although getItem and getView do not check for null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/** The id is the position, which the pickers' item clicks use as the index. */
	@Override
	public long getItemId(int position) {
		// Callers such as TreeReferValuesActivity use this id to index their own lists, so it must
		// stay equal to the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		// A reused row keeps its old texts and tick, so bind must set all of them every time.
		if (convertView == null) {
			CheckRowView row = new CheckRowView(context);
			// The holder comes from newHolder so that a subclass can supply its own kind; this
			// method fills in its row and tick box.
			holder = newHolder();
			holder.row = row;
			holder.selecetedView = row.getCheckBox();
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		bind(holder.row, list.get(position));
		return convertView;
	}

	/** The tag of a new row; a picker that reads the tag makes its own kind. */
	protected RowHolder newHolder() {
		return new RowHolder();
	}

	/** Sets the row's texts and its tick from item. */
	protected abstract void bind(CheckRowView row, T item);

	/** The views of one row; selecetedView is the row's tick box. */
	public static class RowHolder {
		public CheckBox selecetedView;
		CheckRowView row;
	}
}
