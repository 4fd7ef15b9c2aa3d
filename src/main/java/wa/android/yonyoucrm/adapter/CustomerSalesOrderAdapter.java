/*
 * Backs a sales order list in which each element of salesTempList is either a NoMajorVO data row
 * or some other object that becomes a "查看更多" footer row. The count and the items come from
 * salesTempList, which setSalesTempList must supply before the list asks for its count. The
 * NoMajorVO shown at a position is read from list, so both lists must line up at data positions.
 * Data rows reuse an inflated layout through ChildViewHolder, and footer rows are built as a new
 * TextView on each call.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.Item;
import wa.android.crm.commonform.data.NoMajorVO;
import wa.android.yonyoucrm.R;

public class CustomerSalesOrderAdapter extends BaseAdapter {

	/**
	 * A plain Context, used to inflate rows and read the display density.
	 */
	private Context contextWeakReference;
	public List list;
	private ArrayList salesTempList;

	public CustomerSalesOrderAdapter(Context mContextWeakReference, List list) {
		this.contextWeakReference = mContextWeakReference;
		this.list = list;
	}

	@Override
	public int getCount() {
		return salesTempList.size();
	}

	@Override
	public Object getItem(int position) {
		return salesTempList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		if (salesTempList.get(position) instanceof NoMajorVO) {

			Object object = list.get(position);
			NoMajorVO vo = (NoMajorVO) object;

			List<Item> itemlist = vo.getItemlist();
			ChildViewHolder mHolder;
			// A recycled "查看更多" row has no holder: it is not reused for a data row.
			if (view == null || !(view.getTag() instanceof ChildViewHolder)) {
				mHolder = new ChildViewHolder();
				view = View.inflate(contextWeakReference,R.layout.customer_sales_order_list, null);
				mHolder.pannel = (RelativeLayout) view.findViewById(R.id.agentorder_list_item_text_Panel);
				mHolder.divider = view.findViewById(R.id.child_divider);
				
				view.setTag(mHolder);

			} else {
				mHolder = (ChildViewHolder) view.getTag();
			}

			int listSize = itemlist == null ? 0 : itemlist.size();
			if (itemlist != null && listSize > 0) {
				// The panel's first four children are taken as TextViews: with two items, children
				// 0 and 1 show their display values and children 2 and 3 are set GONE, and items
				// past the fourth are not shown. With a null or empty item list the loop is
				// skipped and the children keep what they last showed.
				for (int i = 0; i < 4; i++) {
					TextView typevalue = (TextView) mHolder.pannel.getChildAt(i);
					if (i < listSize) {
						Item itemVO = (Item) itemlist.get(i);
						typevalue.setVisibility(View.VISIBLE);
						typevalue.setText(itemVO.getDisplayvalue());
					} else {
						typevalue.setVisibility(View.GONE);
					}
				}
			}

		} else {
			view = new TextView(contextWeakReference);
			
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,dip2px(contextWeakReference, 36));
			
			((TextView) view).setPadding(dip2px(contextWeakReference, 16),0, 0, 0);
			((TextView) view).setBackgroundColor(Color.WHITE);  

			((TextView) view).setGravity(Gravity.CENTER_VERTICAL); 
			
			((TextView) view).setTextColor(Color.rgb(102, 102, 102));//font color
			
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);// font size
			
			
			view.setLayoutParams(lp);

			((TextView) view).setText("查看更多");
			
		}
		return view;
	}
	

	/**
	 * Rounds to the nearest pixel: 36dp at density 2.625 gives 94.5 + 0.5 = 95.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setSalesTempList(ArrayList salesTempList) {
		this.salesTempList = salesTempList;
	}

	public ArrayList getSalesTempList() {
		return salesTempList;
	}

	private class ChildViewHolder {
		public View divider;
		public RelativeLayout pannel;
	}

}
