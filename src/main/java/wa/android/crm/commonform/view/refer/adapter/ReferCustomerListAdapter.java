/*
 * Shows a list of customer entries, binding each entry's name into a shared list-row layout and
 * hiding every other field that layout carries. Rows are recycled through a ViewHolder kept in the
 * row's tag. getView either builds the holder once for a new row or reads it back from the tag. It
 * then always rewrites the visibility and the name text, so nothing from a previous position stays
 * on screen.
 */
package wa.android.crm.commonform.view.refer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.CustomerByTYC;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

public class ReferCustomerListAdapter extends BaseAdapter {
	/**
	 * Stored by reference, not copied; changes to this list show only after the adapter is told
	 * its data changed.
	 */
	private ArrayList<CustomerByTYC> nameList;
	private LayoutInflater inflater;
	private Context context;

	public ReferCustomerListAdapter(Context context,ArrayList<CustomerByTYC> nameList2) {
		this.nameList = nameList2;
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return nameList.size();
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list is
		// reordered or shrunk.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.objlist_bo_item, null);

			viewHolder.num = (TextView) convertView.findViewById(R.id.num);
			viewHolder.name = (TextView) convertView.findViewById(com.galnovex.utils.R.id.name);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.day = (TextView) convertView.findViewById(R.id.day);
			viewHolder.owner = (TextView) convertView.findViewById(R.id.owner);
			viewHolder.image=(ImageView)convertView.findViewById(com.galnovex.utils.R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The shared layout has number, state, day, owner and image slots, but only the name is
		// used here. The rest are hidden on every bind, recycled rows included.
		viewHolder.num.setVisibility(View.GONE);
		viewHolder.state.setVisibility(View.GONE);
		viewHolder.day.setVisibility(View.GONE);
		viewHolder.owner.setVisibility(View.GONE);
		viewHolder.image.setVisibility(View.GONE);
		
		String name=nameList.get(position).getName();
		viewHolder.name.setText(name);
		// The name is stretched to full width and centered in the parent (-1 is
		// RelativeLayout.TRUE). Gravity 0x03 | 0x10 (left plus vertical center) keeps the text on
		// the left edge while centering it vertically.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);  
		viewHolder.name.setLayoutParams(layoutParams);
		viewHolder.name.setGravity(0x03 | 0x10);
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView num;
		TextView name;
		TextView state;
		TextView day;
		TextView owner;
		ImageView image;
	}

	
	private void setNum(TextView num, ObjectListItem ob, ArchiveVO vo) {
		num.setText(ob.getValue() + "%");
		context.getResources();
		List<ConfigureItem>list=vo.getConfigureitemlist();
		if(list==null||list.size()==0){
			num.setTextColor(Color.BLACK);
			return;
		}
		
		for(ConfigureItem i:list){
			String nameString=i.getConfigurename();
			String value=i.getConfigurevalue();
			if(!TextUtils.isEmpty(nameString)){
			if("bostatus".equals(nameString)){//根据bostatus配置设置颜色
				if(value.equals("lessthan")){
					num.setTextColor(Color.parseColor("#f7b517"));
				}else{
					num.setTextColor(Color.parseColor("#21e29e"));
				}
			}
		}
		}
	}
}
