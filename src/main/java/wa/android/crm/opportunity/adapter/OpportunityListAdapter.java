/*
 * Renders each opportunity record as one list row by pouring the record's ObjectListItem values
 * into seven TextViews. getView reuses rows through ViewHolder and sends the probability item to a
 * percentage view, which setNum colors from the record's configure items. It then hands the
 * remaining items to the other views in a fixed order. The items' own flag field tracks which ones
 * are still unplaced during a single getView call.
 */
package wa.android.crm.opportunity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

public class OpportunityListAdapter extends BaseAdapter {

	public OpportunityListAdapter(Context context, List<MajorObjectVO> visitItemList) {
		this.visitItemList = visitItemList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	private Context context;
	private LayoutInflater inflater;
	private List<MajorObjectVO> visitItemList;

	public int getCount() {
		return visitItemList.size();
	}

	public Object getItem(int position) {
		return visitItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.objlist_bo_item, null);
			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.name = (TextView) convertView
					.findViewById(com.galnovex.utils.R.id.name);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.extradef = (TextView) convertView
					.findViewById(R.id.extradef);
			viewHolder.owner = (TextView) convertView.findViewById(R.id.owner);
			viewHolder.quantity = (TextView) convertView
					.findViewById(R.id.quantity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows still hold the previous record's text, so all seven views are blanked
		// first, and any view that gets no item stays empty.
		viewHolder.num.setText("");
		viewHolder.name.setText("");
		viewHolder.state.setText("");
		viewHolder.day.setText("");
		viewHolder.extradef.setText("");
		viewHolder.owner.setText("");
		viewHolder.quantity.setText("");

		MajorObjectVO vo = visitItemList.get(position);
		List<ObjectListItem> items = vo.getObjectListItemList();

		// These are the target views in fill order. Items are matched to them by position, not by
		// key.
		List<View> listview = new ArrayList<View>();
		listview.add(viewHolder.num);
		listview.add(viewHolder.name);
		listview.add(viewHolder.owner);
		listview.add(viewHolder.state);
		listview.add(viewHolder.day);
		listview.add(viewHolder.extradef);
		listview.add(viewHolder.quantity);

		// Every item is first marked unplaced, which also resets flags left on these shared item
		// objects by earlier getView calls. A probability item (key nprobability or vdef13) goes
		// into num at once, and num leaves the target list.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setFlag(true);
			ObjectListItem listItem = items.get(i);
			if ("nprobability".equals(listItem.getKey()) || "vdef13".equals(listItem.getKey())) {
				setNum(viewHolder.num, listItem, vo);
				items.get(i).setFlag(false);
				listview.remove(viewHolder.num);
			}
		}
		
		// no probability item: hide the percentage view
		if (7 == listview.size()) {
			listview.remove(viewHolder.num);
			// setNum sets num back to VISIBLE, so a recycled row that hid it shows it again for a
			// record with a probability.
			viewHolder.num.setVisibility(View.GONE);
		}

		// Each view takes the first still-unplaced item and marks it placed. Example: items [name
		// "A", nprobability "30", owner "B"] give num "30%", the name view "A" and the owner view
		// "B", and leave state, day, extradef and quantity empty.
		for (int i = 0; i < listview.size(); i++) {
			TextView view = (TextView) listview.get(i);
			for (ObjectListItem item : items) {
				if(!item.isFlag()){
					continue;
				}
				try {
					String showValue = (item == null) ? "" : item.getValue();
					// A vdef18 item uses up its view either way, but only the value "Y" shows the
					// item's name in green; any other value leaves the view blank.
					if ("vdef18".equals(item.getKey())) {
						if("Y".equals(showValue)){
							view.setText(item.getName());
							view.setTextColor(Color.parseColor("#48DF33"));
						}
					} else {
						view.setText(showValue);
					}
					item.setFlag(false);
					break;
				} catch (IndexOutOfBoundsException ex) {
					view.setText("");
					item.setFlag(false);
					break;
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView state;
		TextView day;
		TextView extradef;
		TextView owner;
		TextView num;
		TextView quantity;
	}
	
	
	/**
	 * Shows the value with a percent sign, so "30" becomes "30%". With no configure items the text
	 * is black. Otherwise each configure item named bostatus picks one of three colors for
	 * lessthan, equal or greaterthan, the last such item wins, and any other value keeps the
	 * current color.
	 */
	private void setNum(TextView num,ObjectListItem item , MajorObjectVO vo){
		
		num.setVisibility(View.VISIBLE);
		num.setText(item.getValue() + "%");
		List<ConfigureItem> list = vo.getConfigureItemList();
		if (null == list || 0 == list.size()) {
			num.setTextColor(Color.BLACK);
			return ;
		}
		for (ConfigureItem i : list) {
			String nameString = i.getConfigurename();
			String value = i.getConfigurevalue();
			if (!TextUtils.isEmpty(nameString) && "bostatus".equals(nameString)) {
				if ("lessthan".equals(value)) {
					num.setTextColor(Color.parseColor("#ff6666"));
				} else if ("equal".equals(value)) {
					num.setTextColor(Color.parseColor("#f7d117"));
				} else if ("greaterthan".equals(value)) {
					num.setTextColor(Color.parseColor("#77df77"));
				}
			}
		}
	}
}
