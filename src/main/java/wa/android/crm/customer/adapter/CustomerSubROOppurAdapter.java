/*
 * Shows NoMajorVO opportunity records as rows of five text views. The percentage field is colored
 * from a "bostatus" configure item. getView flags every Item as unassigned, puts a "nprobability"
 * or "vdef13" value into num, then hands the remaining items in list order to name, owner, state
 * and day. The flags on the shared Item objects carry state between the two loops of one call.
 */
package wa.android.crm.customer.adapter;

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

import wa.android.crm.commonform.data.Item;
import wa.android.crm.commonform.data.NoMajorVO;
import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.yonyoucrm.R;

/**
 * 商机pass
 *
 */
public class CustomerSubROOppurAdapter extends BaseAdapter {
	private List<NoMajorVO> noMajorVOList;
	private Context context;
	private LayoutInflater inflater;

	public CustomerSubROOppurAdapter(Context context,
			List<NoMajorVO> noMajorVOList) {
		this.noMajorVOList = noMajorVOList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return noMajorVOList.size();
	}

	@Override
	public Object getItem(int position) {
		return noMajorVOList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is replaced rather than reused.
		ViewHolder vh = null;
		if (vh == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context,R.layout.item_customer_sub_bo_list,null) ;
			vh.num = (TextView) convertView.findViewById(R.id.num);
			vh.name = (TextView) convertView.findViewById(com.galnovex.utils.R.id.name);
			vh.state = (TextView) convertView.findViewById(R.id.state);
			vh.day = (TextView) convertView.findViewById(R.id.day);
			vh.owner = (TextView) convertView.findViewById(R.id.owner);
			convertView.setTag(vh);
		}
		NoMajorVO vo = noMajorVOList.get(position);
		List<Item> objectlistitems = vo.getItemlist();

		// Target views in fill order. num is taken out below in every case, so text items go to
		// name, owner, state and day in that order.
		List<View> listview = new ArrayList<View>();
		// 控件itemkey
		listview.add(vh.num);
		listview.add(vh.name);
		listview.add(vh.owner);
		listview.add(vh.state);
		listview.add(vh.day);

		// Each item is flagged true as unassigned; a percentage item fills num through setNum and
		// is unflagged, so the fill loop skips it.
		for (int i = 0; i < objectlistitems.size(); i++) {
			Item ob = (Item) objectlistitems.get(i);
			ob.setFlag(true);
			if ("nprobability".equals(ob.getKey())||"vdef13".equals(ob.getKey())) {
				setNum(vh.num, ob,vo);
				ob.setFlag(false);
				listview.remove(vh.num);
			}
		}
		//如果数据少1个就把第一个设置为不显示比如：商机通过概率，项目编号，负责人，项目状态，预计结束时间
		// 项目编号，负责人，项目状态，预计结束时间，5个
		if (5 == listview.size()) {
			// Five views left means no percentage key was found, so num is hidden rather than
			// filled with another value.
			listview.remove(vh.num);
			vh.num.setVisibility(View.GONE);
		}
		// Each view takes the first still-flagged item and clears that item's flag. Example: with
		// items [name, prob, owner, state, day], prob goes to num, then name, owner, state and day
		// fill in order. With fewer items than views, the later views keep their layout text.
		for (int i = 0; i < listview.size(); i++) {
			TextView tname = (TextView) listview.get(i);
				for (Item k : objectlistitems) {
					if (k.isFlag()) {
						try {
							tname.setText(k == null ? "" : k.getDisplayvalue());
							k.setFlag(false);
							break;
						} catch (IndexOutOfBoundsException e) {
							tname.setText("");
							k.setFlag(false);
							break;
						}
					}

				}
		}
		return convertView;
	}
	private void setNum(TextView num,Item item,NoMajorVO vo){
		// Appends a percent sign to the display value. With no configure items the text is black;
		// otherwise the color changes only for a "bostatus" item with one of three known values,
		// and with several such items the last match wins.
		num.setText(item.getDisplayvalue() + "%");
		List<ConfigureItem> configureItems = vo.getConfigureItemList();
		//没有标识控件直接发挥黑色
		if (configureItems==null||configureItems.size()==0) {
			 num.setTextColor(Color.BLACK);
		}else{
			 for (ConfigureItem i : configureItems) {
		         String cofigurename = i.getConfigurename();  //bostatus
		         String cofigurevalue = i.getConfigurevalue(); //lessthan
		         if(!TextUtils.isEmpty(cofigurename)&& "bostatus".equals(cofigurename)){
		             if ("lessthan".equals(cofigurevalue)) {//红字
		            	 num.setTextColor(Color.parseColor("#ff6666"));
		             } else if ("equal".equals(cofigurevalue)){//黄字
		            	 num.setTextColor(Color.parseColor("#f7d117"));
		             }else if ("greaterthan".equals(cofigurevalue)){//绿字
		            	 num.setTextColor(Color.parseColor("#77df77"));
		             }
		         }
		        }
		}
	}
	
	class ViewHolder {
		TextView state;
		TextView day;
		TextView  name;
		TextView num;
		TextView owner;
		
		
	}
}
