/*
 * Shows AnnounceVO entries as list rows with a title and a time, and passes a tapped entry to the
 * Callback given at construction. getView inflates announce_list_item only when no recycled view
 * is offered. It keeps the two TextViews in a ViewHolder stored as the view tag. On every call it
 * rebinds the text and the click listener for the current position.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.AnnounceVO;

public class AnnounceAdapter extends BaseAdapter{
	
	private Context mcontext;
	private LayoutInflater inflater;
	private List<AnnounceVO> announceVOList;
	private Callback mcall;
	
	public AnnounceAdapter(Callback call,Context context, List<AnnounceVO> announceVOList){
		super();
		this.announceVOList = new ArrayList<AnnounceVO>();
		this.mcontext = context;
		this.mcall = call;
		this.inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, so later changes to it appear after
		// notifyDataSetChanged; a null list makes getCount throw.
		this.announceVOList = announceVOList;
	}
	public List<AnnounceVO> getAnnounceVOList() {
		return announceVOList;
	}
	public void setAnnounceVOList(List<AnnounceVO> announceVOList) {
		this.announceVOList = announceVOList;
	}
	@Override
	public int getCount() {
		return announceVOList.size();
	}

	@Override
	public Object getItem(int position) {
		return announceVOList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.announce_list_item, null);

			holder.titleTxt = (TextView) view.findViewById(R.id.title_txt);
			holder.timeTxt = (TextView) view.findViewById(R.id.time_txt);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final AnnounceVO announceVO = announceVOList.get(position);
		holder.titleTxt.setText(announceVO.getMtitle());
		holder.timeTxt.setText(announceVO.getTime());
		
		
		
		// Set anew on each bind so a recycled row reports the entry now at its position, held in
		// the final local above.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcall.onDetailBtnClick(announceVO);
			}
		});
		
		
		return view;
	}

	class ViewHolder {
		TextView titleTxt;
		TextView timeTxt;
	}
	
	public interface Callback {
		public void onDetailBtnClick(AnnounceVO v);
	}

}
