/*
 * Turns a list of BaseCustomTypeVO items into list rows. Each row shows the item's name, a button
 * that is made visible only when the item's click flag is set, and a background chosen by the
 * row's place in the list. clearClickStatus resets the flags on the shared list, and rows only
 * reflect that once the list view asks for them again.
 */
package wa.android.crm.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.customer.data.BaseCustomTypeVO;
import wa.android.yonyoucrm.R;

public class CustomTypeAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the caller's edits to the list and the flag resets from
	 * clearClickStatus both show on the next redraw.
	 */
	private List<BaseCustomTypeVO> visitItemList;
	private Context context;
	private LayoutInflater inflater;

	public CustomTypeAdapter(Context context, List<BaseCustomTypeVO> baseCustTypeList) {
		this.visitItemList = baseCustTypeList;
		this.context = context;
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
		// A new row is inflated on every call and convertView is ignored, so nothing carries over
		// from a recycled row. The button keeps its layout visibility unless the item is clicked.
		ViewHolder holder = new ViewHolder();
		View v = inflater.inflate(R.layout.custtype_list_item, null);
		holder.nameTextView1 = (TextView) v.findViewById(R.id.custype_list_item_text);
		holder.image = (Button)v.findViewById(R.id.custype_list_item_btn);
		if(visitItemList.get(position).isIsclick()){
			holder.image.setVisibility(View.VISIBLE);
		}
		List<String> t = new ArrayList<String>();
		t.add(visitItemList.get(position).getName());
		// Example: with three rows, position 0 gets the top background, 1 the middle and 2 the
		// bottom; a list of one row gets the single background instead.
		if (getCount() == 1) {  //只有一笔时使用的布局
			v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_single_bg);
		} else if (position == 0) { //第一笔使用的布局
			v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_top_bg);
		} else if (position == getCount() - 1) { //最后一笔使用的布局
			v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_bottom_bg);
		} else {  //中间行使用的布局
			v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_mid_bg);
		}
		try {
			addValueToView(t.size(), t, holder);
		} catch (Exception e) {
		}
		return v;
	}

	private void addValueToView(int size, List<String> t, ViewHolder holder) {
		holder.nameTextView1.setText(t.get(0));
	}
	/**
	 * Changes every item's flag in place but does not notify the list view, so the caller decides
	 * when rows are redrawn.
	 */
	public void clearClickStatus() {
		for(BaseCustomTypeVO vo : visitItemList){
			vo.setIsclick(false);
		}
	}

	class ViewHolder {
		TextView nameTextView1;
		Button image;
		
	}

}
