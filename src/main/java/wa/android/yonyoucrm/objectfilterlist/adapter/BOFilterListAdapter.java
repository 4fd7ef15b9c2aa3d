/*
 * Binds MajorObjectVO rows to list items. The first five display values of a row fill rate, name,
 * estimated time, stage and count, and the rate also sets a color and an icon. Three buttons per
 * row carry the row position as a string tag. onClick turns that tag back into a position and
 * reports it to the listener with an action code "1", "2" or "3". setIsVisible sets whether the
 * buttons' container shows for every row.
 */
package wa.android.yonyoucrm.objectfilterlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

public class BOFilterListAdapter extends BaseAdapter implements View.OnClickListener{
	private LayoutInflater mInflater;
	private Context mContext;
	private List<MajorObjectVO> mItemList;
	/**
	 * Applied on the next getView call, so the caller must refresh the adapter after changing it.
	 */
	private boolean mIsVisible;
	private onBOFilterClickListener mClickListener;
	
	public void setmClickListener(onBOFilterClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
	public void setIsVisible(boolean visible) {
		this.mIsVisible = visible;
	}
	
	public BOFilterListAdapter(Context context, List<MajorObjectVO> list) {
		this.mItemList = list;
		this.mContext = context;
		this.mIsVisible = false;
		mInflater = LayoutInflater.from(context);
	}
	/**
	 * 获取数据条数  
	 */
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.layout_majorobjfilterlist_item, null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Tags are set on every bind, because a recycled view still holds its previous row's
		// position.
		mViewHolder.mSucClose.setTag(String.valueOf(position));
		mViewHolder.mFailClose.setTag(String.valueOf(position));
		mViewHolder.mEstimated.setTag(String.valueOf(position));

		List<ObjectListItem> items = mItemList.get(position).getObjectListItemList();
		int length;
		// Display order: values are matched to these views by index.
		List<View> listview = new ArrayList<View>();//listview绑定数据
		listview.add(mViewHolder.mRate);
		listview.add(mViewHolder.mName);
		listview.add(mViewHolder.mEstimatedTime);
		listview.add(mViewHolder.mStage);
		listview.add(mViewHolder.mCount);
		// Binds only min(5, items.size()) values, so a row with 3 values leaves stage and count
		// with whatever the reused view held.
		if(listview.size() < items.size()){
			length = listview.size();
		}else{
			length = items.size();
		}
		for(int idx=0;idx < length;idx++){
			TextView view = (TextView) listview.get(idx);
			ObjectListItem item = items.get(idx);
			if(item != null){
				if (idx == 0) {
					try {
						// Bands: 0 to 30 orange, above 30 up to 60 yellow, above 60 green; for
						// "45", 30 < 45 <= 60, so yellow and the sixty-percent icon. A negative
						// value changes nothing here, and non-numeric text throws and is caught
						// below.
						if (0 <= Double.valueOf(item.getValue()) && 30 >= Double.valueOf(item.getValue())) {
							view.setTextColor(mContext.getResources().getColor(R.color.orange_ff6666));
							mViewHolder.mRateSign.setImageResource(R.drawable.list_show_thirty_percent);
						} else if (30 < Double.valueOf(item.getValue()) && 60 >= Double.valueOf(item.getValue())) {
							view.setTextColor(mContext.getResources().getColor(R.color.yellow_f7d117));
							mViewHolder.mRateSign.setImageResource(R.drawable.list_show_sixty_percent);
						} else if (60 < Double.valueOf(item.getValue())) {
							view.setTextColor(mContext.getResources().getColor(R.color.green_77df77));
							mViewHolder.mRateSign.setImageResource(R.drawable.list_show_ninety_percen);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// The rate text is still shown even when the value could not be parsed as a
					// number.
					view.setText(item.getValue());
				} catch (Exception e) {
					view.setText("");
					e.getStackTrace();
				}
			}
		}
		//操作按钮是否显示
		if (mIsVisible) {
			mViewHolder.mItemContView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mItemContView.setVisibility(View.GONE);
		}
		//点击
		mViewHolder.mEstimated.setOnClickListener(this);
		mViewHolder.mSucClose.setOnClickListener(this);
		mViewHolder.mFailClose.setOnClickListener(this);
		return convertView;
	}
	private class ViewHolder{
		private LinearLayout mItemContView;
		private TextView mRate;
		private ImageView mRateSign;
		private TextView mName;
		private TextView mEstimatedTime;
		private TextView mStage;
		private TextView mCount;
		private Button mEstimated;
		private Button mSucClose;
		private Button mFailClose;
	public ViewHolder(View convertView) {
		// With a null view all fields stay null, and getView would then fail on the first tag set.
		if(convertView != null){
			mRate = (TextView) convertView.findViewById(R.id.rate);
			mRateSign = (ImageView) convertView.findViewById(R.id.ratesign);
			mName = (TextView) convertView.findViewById(R.id.name);
			mEstimatedTime = (TextView) convertView.findViewById(R.id.estimated_time);
			mStage = (TextView) convertView.findViewById(R.id.stage);
			mCount = (TextView) convertView.findViewById(R.id.count);
			mItemContView = (LinearLayout) convertView
					.findViewById(R.id.item_operation);
			this.mSucClose = (Button) convertView
					.findViewById(R.id.success_close);
			this.mFailClose = (Button) convertView
					.findViewById(R.id.fail_close);
			this.mEstimated = (Button) convertView
					.findViewById(R.id.estimated);
		}
	}
	}
	@Override
	public void onClick(View view) {
		int position;
		if(mClickListener != null){
			switch (view.getId()) {
			case R.id.estimated:
				// The tag is the string set in getView; estimated, success_close and fail_close
				// map to codes "1", "2" and "3".
				position = Integer.valueOf((String) view.getTag());
				mClickListener.onItemClick(view, "1", position);
				break;
			case R.id.success_close:
				position = Integer.valueOf((String) view.getTag());
				mClickListener.onItemClick(view, "2", position);
				break;
			case R.id.fail_close:
				position = Integer.valueOf((String) view.getTag());
				mClickListener.onItemClick(view, "3", position);
				break;

			default:
				break;
			}
		}
	}
	public interface onBOFilterClickListener {
		void onItemClick(View view, String string, int position);
	}
}
