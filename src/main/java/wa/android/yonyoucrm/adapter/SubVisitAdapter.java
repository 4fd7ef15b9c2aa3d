/*
 * Binds SubVisitVO entries to visit rows showing customer name, visitor info, level, status,
 * address, badge icons, a process label, a phone icon and an event-status image. getView fills
 * text from the VO's own fields and resets the badge icons and process view to GONE. It then walks
 * the VO's ParamItem list, where known param ids override level and status and switch icons on or
 * off. The isassist param is also written back into the VO, and the expand-menu listener later
 * reads it to pick a Callback method, so assist routing depends on an earlier bind having seen
 * that param. Any exception during binding yields an empty View for that row.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.view.ProcessView;
import wa.android.yonyoucrm.vo.SubVisitVO;

public class SubVisitAdapter extends BaseAdapter {

	private BaseActivity context;
	private List<SubVisitVO> list = new ArrayList<SubVisitVO>();
	private DisplayMetrics dm;

	private LinearLayout.LayoutParams params;

	private Callback call;

	private FunInfoVO funinfo;

	public final static String KEY_LIN = "istemp";// 临时拜访
	public final static String KEY_P = "ispopsa";// 是否拼单
	public final static String KEY_H = "ishotspanco";// 是否为重点关注客户

	private boolean isshowing = false;

	/**
	 * This constructor leaves call null, so tapping the expand menu does nothing.
	 */
	public SubVisitAdapter(Context context, List<SubVisitVO> list,
			DisplayMetrics dm, FunInfoVO funinfo) {
		// The context given to either constructor is cast to BaseActivity, so any other Context
		// type throws ClassCastException here.
		this.context = (BaseActivity) context;
		this.list = list;
		this.dm = dm;
		this.funinfo = funinfo;
	}

	public SubVisitAdapter(SubVisitAdapter.Callback call, Context context,
			List<SubVisitVO> list, DisplayMetrics dm, FunInfoVO funinfo) {
		this.context = (BaseActivity) context;
		this.call = call;
		this.list = list;
		this.dm = dm;
		this.funinfo = funinfo;
	}

	/**
	 * Replaces the list by reference without notifying; the list view updates only after
	 * notifyDataSetChanged.
	 */
	public void setList(List<SubVisitVO> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// Only a new row is inflated; Holder.getHolder then builds or reuses the cached child
		// views.
		if (view == null) {
			view = View.inflate(context, R.layout.subvisit_list_item, null);

		}
		try {
			final SubVisitVO vo = (SubVisitVO) list.get(position);
			Holder holder = Holder.getHolder(view);

			holder.name
					.setText((vo.getCustomername() == null ? ("") : vo
							.getCustomername()));
			holder.visitorinfo
					.setText((vo.getVisitorinfo() == null ? "" : vo
							.getVisitorinfo()));
			holder.customer_level.setText((vo.getLevel()==null?"":vo.getLevel()));
			// Level is shown only when non-empty, while status is always made visible here; the
			// param loop below may change both.
			if (vo.getLevel() != null && !"".equals(vo.getLevel())) {
				holder.customer_level.setVisibility(View.VISIBLE);
			} else {
				holder.customer_level.setVisibility(View.GONE);
			}
			
			holder.customer_status.setText(vo.getStatus()==null?"":vo.getStatus());
			holder.customer_status.setVisibility(View.VISIBLE);
			String address = vo.getAddress() == null ? "" : vo
					.getAddress();
			// A null or empty address shows the placeholder text instead.
			if ("".equals(address)) {
				address = "暂无地址信息";
			}
			holder.address.setText(address);

			// A visit with ischanged "Y" draws the name in a different color from the default.
			if (vo.getIschanged() != null && "Y".equals(vo.getIschanged())) {
				holder.name.setTextColor(Color.parseColor("#a37200"));
			} else {
				holder.name.setTextColor(Color.parseColor("#333333"));
			}

			// These are reset on every bind so a recycled row does not keep the previous row's
			// icons; only params below turn them back on.
			holder.popsaImage.setVisibility(View.GONE);
			holder.corp_h.setVisibility(View.GONE);
			holder.assistImage.setVisibility(View.GONE);
			holder.tempImage.setVisibility(View.GONE);
			holder.processView.setVisibility(View.GONE);
			List<ParamItem> paramItems = vo.getParamitemlist() == null ? null
					: vo.getParamitemlist();

			if (paramItems != null && paramItems.size() > 0) {

				for (ParamItem paramItem : paramItems) {

					// Level is tested on its own, outside the else-if chain that starts with
					// status, and a non-empty value overrides the level taken from the VO field.
					if ("level".equals(paramItem.getParamid())) { 
						if (paramItem.getParamvalue() != null && !"".equals(paramItem.getParamvalue())) {
							holder.customer_level.setVisibility(View.VISIBLE);
							holder.customer_level.setText(paramItem
									.getParamvalue());
						}else {
							holder.customer_level.setVisibility(View.GONE);
						}
					}
					
					if ("status".equals(paramItem.getParamid())) {
						
						  holder.customer_status.setText(paramItem.getParamvalue()
																  == null ? "" : paramItem
																  					.getParamvalue());
						  
					} else if ("isassist".equals(paramItem.getParamid())) {
						if (paramItem.getParamvalue() != null
								&& "Y".equals(paramItem.getParamvalue())) {
							holder.assistImage.setVisibility(View.VISIBLE);
							// Recorded on the VO so the expand-menu listener sends this entry to
							// ItemCliskForAssistDetail instead of ItemClickForDetail.
							vo.setIsassist("Y");
						} else {
							vo.setIsassist("N");
							holder.assistImage.setVisibility(View.GONE);
						}
					} else if ("istemp".equals(paramItem.getParamid())) {
						if (paramItem.getParamvalue() != null
								&& "Y".equals(paramItem.getParamvalue())) {
							holder.tempImage.setVisibility(View.VISIBLE);
						} else {
							holder.tempImage.setVisibility(View.GONE);
						}

					} else if ("ishotspanco".equals(paramItem.getParamid())) {
						if (paramItem.getParamvalue() != null
								&& "Y".equals(paramItem.getParamvalue())) {
							holder.corp_h.setVisibility(View.VISIBLE);
						} else {
							holder.corp_h.setVisibility(View.GONE);
						}

					} else if ("ispopsa".equals(paramItem.getParamid())) {
						if (paramItem.getParamvalue() != null
								&& "Y".equals(paramItem.getParamvalue())) {
							holder.popsaImage.setVisibility(View.VISIBLE);
						} else {
							holder.popsaImage.setVisibility(View.GONE);
						}
					}

					// Shown once a processflag param is met, wherever it stands among the params.
					if ("processflag".equals(paramItem.getParamid())) {// 流程标签
						holder.processView.setProcess(paramItem.getParamvalue()==null?"":paramItem.getParamvalue());
						holder.processView.setVisibility(View.VISIBLE);
					}

				}
			} else {
				
				// With no params, level is shown even when empty and status is made INVISIBLE,
				// which keeps its space in the layout.
				holder.customer_level.setVisibility(View.VISIBLE);
				holder.customer_status.setVisibility(View.INVISIBLE);
			}

			// The position is stored as a String tag and parsed back on click, so the tap reads
			// whatever entry list holds at that index at click time.
			holder.expand_menu.setTag(String.valueOf(position));
			holder.expand_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (call == null) {
						return;
					}
					int pos = Integer.valueOf((String) v.getTag());
					SubVisitVO subvo = list.get(pos);
					if (subvo.getIsassist() != null
							&& "Y".equals(subvo.getIsassist())) {
						call.ItemCliskForAssistDetail(subvo);
					} else {
						call.ItemClickForDetail(subvo);
					}
				}

			});

			// Visit type "2" shows the phone icon; any other value, null included, hides it.
			if ("2".equals(vo.getVisittype())) {
				holder.phoneImage.setVisibility(View.VISIBLE);
			} else {
				holder.phoneImage.setVisibility(View.GONE);
			}

			// Event status "0", "1" and "2" pick the not-yet, in-progress and done images; any
			// other value leaves img at 0, and setImageResource(0) clears the image.
			int img = 0;

			if ("0".equals(vo.getEventstatus())) {
				img =  R.drawable.list_show_notyet;
			} else if ("2".equals(vo.getEventstatus())) {
				img =  R.drawable.list_show_done;
			} else if ("1".equals(vo.getEventstatus())) {
				img = R.drawable.list_show_ing;
			}
			holder.task_status.setImageResource(img);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			view = new View(context);
		}

		return view;
	}

	/**
	 * Receives expand-menu taps: ItemCliskForAssistDetail for entries marked assist "Y",
	 * ItemClickForDetail for the rest.
	 */
	public interface Callback {
		public void ItemClickForDetail(SubVisitVO v);

		public void ItemCliskForAssistDetail(SubVisitVO v);
	}

	static class Holder {
		private RelativeLayout corp_inf;
		private TextView name, address, visitorinfo, customer_level,customer_status;
		private ImageView task_status, expand_menu, tempImage, popsaImage,
				corp_h, assistImage, phoneImage;
		private ProcessView processView;

		private Holder(View view) {

			corp_inf = (RelativeLayout) view.findViewById(R.id.corp_info);
			name = (TextView) view.findViewById(R.id.corp_name);
			address = (TextView) view.findViewById(R.id.corp_address);
			task_status = (ImageView) view.findViewById(R.id.task_status);
			expand_menu = (ImageView) view.findViewById(R.id.expand_menu);
			customer_level = (TextView) view.findViewById(R.id.customer_level);
			customer_status = (TextView) view.findViewById(R.id.customer_status);
			visitorinfo = (TextView) view.findViewById(R.id.corp_status);
			tempImage = (ImageView) view.findViewById(R.id.tempImage);
			popsaImage = (ImageView) view.findViewById(R.id.popsaImage);
			processView = (ProcessView) view.findViewById(R.id.processView);
			corp_h = (ImageView) view.findViewById(R.id.corp_h);
			assistImage = (ImageView) view.findViewById(R.id.assistImage);
			phoneImage = (ImageView) view.findViewById(R.id.phoneImage);

		}

		/**
		 * The first call on a view builds the Holder by looking up every child id and stores it as
		 * the tag; later calls return the cached Holder.
		 */
		public static Holder getHolder(View view) {
			Holder holder = (Holder) view.getTag();

			if (holder == null) {
				holder = new Holder(view);
				view.setTag(holder);
			}
			return holder;
		}
	}
}
