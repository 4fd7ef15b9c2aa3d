/*
 * Lists opportunity records, each an ArchiveVO whose ObjectListItem list is spread across the
 * fixed text slots of a shared row layout. getView clears the slots and moves the item keyed
 * nprobability into the number slot through setNum. The remaining items then go, in list order, to
 * the name, owner, state and day slots. Each item's flag marks it as still waiting to be shown;
 * getView sets it at the start of every bind and clears it as items are placed.
 */
package wa.android.crm.commonform.view.refer.adapter;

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

import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

public class ReferOpportunityListAdapter extends BaseAdapter {
	private List<ArchiveVO> visitItemList;
	private LayoutInflater inflater;
	private Context context;

	public ReferOpportunityListAdapter(Context context,List<ArchiveVO> list) {
		this.visitItemList = list;
		this.context=context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return visitItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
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
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Clearing every slot first matters because recycled rows keep their previous record's
		// text, and a record with fewer items leaves later slots unfilled.
		viewHolder.num.setText("");
		viewHolder.num.setVisibility(View.VISIBLE);
		viewHolder.name.setText("");
		viewHolder.state.setText("");
		viewHolder.day.setText("");
		viewHolder.owner.setText("");
		ArchiveVO vo = visitItemList.get(position);
		List<ObjectListItem> items = vo.getObjectListItemList();
		
		List<View>listview=new ArrayList<View>();//按顺序对应items里需要显示的元素
		listview.add(viewHolder.num);
		listview.add(viewHolder.name);
		listview.add(viewHolder.owner);
		listview.add(viewHolder.state);
		listview.add(viewHolder.day);
		
		// If several items carry this key, setNum runs for each and the last one wins; removing
		// num again changes nothing.
		for(int i=0;i<items.size();i++){
			ObjectListItem ob=items.get(i);
			ob.setFlag(true);
			if ("nprobability".equals(ob.getKey())) {
				setNum(viewHolder.num, ob, vo);
				ob.setFlag(false);//表示已被使用过
				listview.remove(viewHolder.num);
			}
		}
		
		// Five views left means no nprobability item was found, so the number slot is hidden and
		// dropped from the fill order.
		if(listview.size()==5){
			listview.remove(viewHolder.num);
			viewHolder.num.setVisibility(View.GONE);
		}
			
		// Each slot takes the first item still flagged. Example: items [A, nprobability=40, B]
		// give num "40%", name A, owner B, while state and day stay empty. Items beyond the
		// available slots are not shown.
		for (int i = 0; i < listview.size(); i++) {
			TextView view=(TextView) listview.get(i);
			List<ObjectListItem>list1=items;
			for(ObjectListItem k:list1){
				if(!k.isFlag())
					continue;
				try {
					view.setText(k==null?"":k.getValue());
					k.setFlag(false);
				} catch (IndexOutOfBoundsException e) {
					view.setText("");
					k.setFlag(false);
				}
				break;
			}
		}	
		return convertView;
	}
	
	class ViewHolder {
		TextView num;
		TextView name;
		TextView state;
		TextView day;
		TextView owner;
	}
	
	/**
	 * The value gets a percent sign. The color is black when there is no configuration; otherwise
	 * a bostatus entry picks it: "lessthan" gives one fixed color, any other value the other. With
	 * configuration present but no bostatus entry, the color is left unchanged.
	 */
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
