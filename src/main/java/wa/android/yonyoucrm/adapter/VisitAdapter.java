/*
 * Binds each CustomerVisitVO in a list to a visit row showing its name, last visit time, business
 * state, address, event-status icon and flag icons, where the flags are driven by the visit's
 * ParamItem entries. Each row also holds a horizontal GridView of buttons. initWorkItemView builds
 * it by merging the visit's WorkItemVO list with its ActionVO schedule actions into a new
 * WorkItemAdapter. Rows whose position is in showmap show that grid and forward grid clicks to the
 * Callback, and other rows hide it. The host changes open rows through update, toggles expansion
 * via isExtended and extendWorkItem, and writes results back with updateWorkItem, which edits the
 * list in place and rebinds.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.agentorder.data.ActionVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.view.ProcessView;
import wa.android.yonyoucrm.vo.CustomerVisitVO;
import wa.android.yonyoucrm.vo.GpsInfoVO;
import wa.android.yonyoucrm.vo.WorkItemVO;

public class VisitAdapter extends BaseAdapter {
	/**
	 * Target of all row and grid click events. Only the seven-argument constructor sets it, and
	 * the listeners in initWorkItemView call it directly.
	 */
	private Callback call;
	/**
	 * Param ids checked in getView: a matching ParamItem whose value is "Y" shows pImage, linImage
	 * or corp_h respectively.
	 */
	public static final String KEY_P = "ispopsa";
	public static final String KEY_LIN = "istemp";
	public static final String KEY_H = "ishotspanco";
	private List<CustomerVisitVO> list;
	/**
	 * Both constructors cast the given Context to BaseActivity, so any other Context type throws
	 * ClassCastException.
	 */
	private BaseActivity context;
	/**
	 * Expanded state copied into a row's WorkItemAdapter whenever that row's grid is open. Being
	 * public, the host can flip it and then call extendWorkItem or update.
	 */
	public boolean isExtended = false;
	private FunInfoVO funinfo;
	/**
	 * Positions of rows whose button grid is visible. Rows not listed get a hidden grid and no
	 * item click listener.
	 */
	private ArrayList<Integer> showmap;
	private DisplayMetrics dm;
	private LinearLayout.LayoutParams params;
	private String currDay;
	/**
	 * 是否显示详细
	 */
	private boolean bIsShowDetail = false;
	private boolean isshowing = false;

	/**
	 * Leaves call and currDay unset.
	 */
	public VisitAdapter(Context context, List<CustomerVisitVO> list,
			DisplayMetrics dm, FunInfoVO funinfo, ArrayList<Integer> showmap) {
		this.context = (BaseActivity) context;
		this.list = list;
		this.dm = dm;
		this.funinfo = funinfo;
		this.showmap = showmap;
	}

	public VisitAdapter(Callback call, Context context,
			List<CustomerVisitVO> list, DisplayMetrics dm, FunInfoVO funinfo,
			ArrayList<Integer> showmap, String startDate) {
		this.context = (BaseActivity) context;
		this.call = call;
		this.list = list;
		this.dm = dm;
		this.funinfo = funinfo;
		this.showmap = showmap;
		// Requires startDate to have at least 10 characters and drops the characters at indices 4
		// and 7, so "YYYY-MM-DD" becomes "YYYYMMDD". Shorter input throws
		// StringIndexOutOfBoundsException.
		this.currDay = startDate.substring(0, 4) + startDate.substring(5, 7)
				+ startDate.substring(8, 10);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated when there is nothing to recycle or the recycled view has no
		// Holder tag, such as the bare View returned by the catch below. A failed row is therefore
		// never rebound as a visit row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.visit_list_item, null);
		}
		try {
			final CustomerVisitVO vo = list.get(position);
			// Lookups are cached in the view's tag, so findViewById runs once per inflated row.
			final Holder holder = Holder.getHolder(convertView);
			holder.name.setText(vo.getCustomername() == null ? "" : vo
					.getCustomername());
			holder.date.setText(vo.getLastvisittime() == null ? "" : vo
					.getLastvisittime());
			holder.status.setText(vo.getBusinessstate() == null ? "" : vo
					.getBusinessstate());
			// Every per-row field is reset first, because recycled views keep the previous visit's
			// text and visibility and the param loop only overwrites what it finds.
			holder.customer_level.setText("");
			holder.customer_status.setText("");
			holder.customer_status.setVisibility(View.VISIBLE);
			holder.processView.setProcess("");

			List<ParamItem> paramitemlist = vo.getParamitemlist();

			// Taken from the isassist param. Assist visits swap the progress view for the assist
			// icon and route clicks to the assist callbacks.
			Boolean assistflag = false;// 是否协访
			holder.assistImage.setVisibility(View.GONE);// 默认非协访
			holder.processView.setVisibility(View.VISIBLE);
			holder.linImage.setVisibility(View.GONE);
			holder.corp_h.setVisibility(View.GONE);
			holder.pImage.setVisibility(View.GONE);
			// Params are applied in list order, so when an id appears twice the last entry wins.
			if (paramitemlist != null && paramitemlist.size() > 0) {
				for (ParamItem item : paramitemlist) {
					// An empty or null level value hides the label instead of showing it blank.
					if ("level".equals(item.getParamid())) {
						if (item.getParamvalue() != null
								&& !"".equals(item.getParamvalue())) {
							holder.customer_level.setVisibility(View.VISIBLE);
							holder.customer_level.setText(item.getParamvalue());
						} else {
							holder.customer_level.setVisibility(View.GONE);
						}
					} else if ("status".equals(item.getParamid())) {
						holder.customer_status
								.setText(item.getParamvalue() == null ? ""
										: item.getParamvalue());
					} else if ("processflag".equals(item.getParamid())) {
						holder.processView
								.setProcess(item.getParamvalue() == null ? ""
										: item.getParamvalue());
					} else if ("isassist".equals(item.getParamid())) {
						if (item.getParamvalue() != null
								&& "Y".equals(item.getParamvalue())) {
							assistflag = true;
							holder.assistImage.setVisibility(View.VISIBLE);
							holder.processView.setVisibility(View.GONE);
						} else {
							assistflag = false;
							holder.assistImage.setVisibility(View.GONE);
							holder.processView.setVisibility(View.VISIBLE);
						}
					} else if (KEY_LIN.equals(item.getParamid())) {
						if (item.getParamvalue() != null
								&& "Y".equals(item.getParamvalue())) {
							holder.linImage.setVisibility(View.VISIBLE);
						} else {
							holder.linImage.setVisibility(View.GONE);
						}
					} else if (KEY_H.equals(item.getParamid())) {
						if (item.getParamvalue() != null
								&& "Y".equals(item.getParamvalue())) {
							holder.corp_h.setVisibility(View.VISIBLE);
						} else {
							holder.corp_h.setVisibility(View.GONE);
						}
					} else if (KEY_P.equals(item.getParamid())) {
						if (item.getParamvalue() != null
								&& "Y".equals(item.getParamvalue())) {
							holder.pImage.setVisibility(View.VISIBLE);
						} else {
							holder.pImage.setVisibility(View.GONE);
						}
					}
				}
			} else {
				// Only runs when the param list is null or empty; the loop above only touches
				// customer_level visibility, not customer_status.
				holder.customer_level.setVisibility(View.VISIBLE);
				holder.customer_status.setVisibility(View.INVISIBLE);
			}

			// Visit type "2" shows the phone icon; any other value, including null, hides it.
			if ("2".equals(vo.getVisittype())) {
				holder.phoneImage.setVisibility(View.VISIBLE);
			} else {
				holder.phoneImage.setVisibility(View.GONE);
			}

			// A visit with no GPS entry falls back to the placeholder address text.
			String address = null;
			if (vo.getGpsinfo() != null && vo.getGpsinfo().size() > 0) {
				address = vo.getGpsinfo().get(0).getAddress();
			}
			if (address == null || "".equals(address)) {
				address = "暂无地址信息";
			}
			holder.address.setText(address);
			// Event status "0", "2" and "1" select list_show_notyet, list_show_done and
			// list_show_ing. Any other value leaves draw at 0, so setImageResource clears the
			// icon.
			int draw = 0;
			if ("0".equals(vo.getEventstatus()))
				draw = R.drawable.list_show_notyet;
			else if ("2".equals(vo.getEventstatus()))
				draw = R.drawable.list_show_done;
			else if ("1".equals(vo.getEventstatus()))
				draw = R.drawable.list_show_ing;
			holder.task_status.setImageResource(draw);

			// Receives the assist flag only after the whole param list has been read.
			initWorkItemView(holder.gridView, vo, position, holder, assistflag);
		} catch (Exception e) {
			e.printStackTrace();
			convertView = new View(context);
		}
		return convertView;
	}

	/**
	 * View cache for one inflated visit_list_item row, created lazily by getHolder and stored as
	 * the view's tag.
	 */
	static class Holder {
		private TextView name;
		private TextView date;
		private TextView status;
		private TextView address;
		private ImageView linImage;
		private ImageView corp_h;
		private ImageView pImage;
		private ImageView task_status;
		private ImageView expand_menu;
		private ImageView assistImage;
		private TextView customer_level;
		private TextView customer_status;
		private ProcessView processView;
		private GridView gridView;
		private ImageView phoneImage;

		private Holder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.corp_name);
			date = (TextView) convertView.findViewById(R.id.corp_date);
			status = (TextView) convertView.findViewById(R.id.corp_status);
			address = (TextView) convertView.findViewById(R.id.corp_address);
			task_status = (ImageView) convertView
					.findViewById(R.id.task_status);
			expand_menu = (ImageView) convertView
					.findViewById(R.id.expand_menu);
			customer_level = (TextView) convertView
					.findViewById(R.id.customer_level);
			gridView = (GridView) convertView.findViewById(R.id.work_item);
			customer_status = (TextView) convertView
					.findViewById(R.id.customer_status);
			processView = (ProcessView) convertView
					.findViewById(R.id.processView);
			assistImage = (ImageView) convertView
					.findViewById(R.id.assistImage);

			pImage = (ImageView) convertView.findViewById(R.id.pImage);
			linImage = (ImageView) convertView.findViewById(R.id.linImage);
			corp_h = (ImageView) convertView.findViewById(R.id.corp_h);
			phoneImage = (ImageView) convertView.findViewById(R.id.phoneImage);
		}

		public static Holder getHolder(View convertView) {
			Holder holder = (Holder) convertView.getTag();

			if (holder == null) {
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}

			return holder;
		}

	}

	/**
	 * Re-applies isExtended to the existing WorkItemAdapter of a row and resizes its grid to the
	 * new button count; v must contain R.id.work_item. Width is the larger of the screen width and
	 * (55dp + 10dp) per button. For example, at density 2 with 8 buttons: (110 + 20) * 8 = 1040
	 * px.
	 */
	public void extendWorkItem(View v) {
		GridView gv = (GridView) v.findViewById(R.id.work_item);
		WorkItemAdapter adapter = (WorkItemAdapter) gv.getAdapter();
		if(adapter!=null){
			adapter.isExtend = isExtended;
			adapter.handleList();
		}
		int itemWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 55, dm);// 每个项的宽度
		int spacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		int actualWidth = (itemWidth + spacing) * adapter.getList().size();
		int screenWidth = dm.widthPixels;
		int width = actualWidth < screenWidth ? screenWidth : actualWidth;
		int column = adapter.getList().size();
		if(column==0)
			itemWidth=0;
		params = new LinearLayout.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		gv.setLayoutParams(params);
		gv.setColumnWidth(itemWidth);
		gv.setStretchMode(GridView.NO_STRETCH);
		// One column per button keeps the grid a single horizontal row that can be wider than the
		// screen.
		gv.setNumColumns(adapter.getList().size());
	}

	/**
	 * Replaces the open-row set and rebinds every visible row, which rebuilds each row's
	 * WorkItemAdapter from the current list.
	 */
	public void update(ArrayList<Integer> showmap) {
		this.showmap = showmap;
		notifyDataSetChanged();
	}

	/**
	 * Events raised from row UI. The work-item methods get the grid click position, the row
	 * position, the row's original work items, the merged list the grid shows and its schedule
	 * actions. The detail methods fire from expand_menu in detail mode.
	 */
	public interface Callback {
		public void workItemClick(int position, int eventPosition,
				GridView workItem, List<WorkItemVO> olist, List<Object> list2,
				List<ActionVO> scheactionlist, CustomerVisitVO vo);

		public void delete(FunInfoVO funinfo, String id);

		public void order(CustomerVisitVO vo);

		public void ItemClickForDetail(CustomerVisitVO vo);

		public void assistWorkItemClick(int position, int eventPosition,
				GridView workItem, List<WorkItemVO> olist, List<Object> list2,
				List<ActionVO> scheactionlist, CustomerVisitVO vo);

		public void ItemCliskForAssistDetail(CustomerVisitVO vo);
	}

	/**
	 * Switches between detail mode, where expand_menu opens details and edit/delete actions are
	 * dropped, and list mode. The change takes effect on the next rebind, for example via update.
	 */
	public void setShowDetail(boolean bIsShowDetail) {
		this.bIsShowDetail = bIsShowDetail;
	}

	/**
	 * Applies a result Intent to the visit at extra "position", which must be a valid index
	 * because the -1 default would throw. Non-empty state, lastvisittime and visitState overwrite
	 * fields, as does a non-empty gpsinfo list. When "clickposition" is set, the matching work
	 * item is marked status "1" and gets an "id" param.
	 */
	public void updateWorkItem(Intent data) {
		int position = data.getIntExtra("position", -1);
		int clickposition = data.getIntExtra("clickposition", -1);
		String state = data.getStringExtra("state");
		String type = data.getStringExtra("type");
		String id = data.getStringExtra("id");
		String lastvisittime = data.getStringExtra("lastvisittime");
		List<GpsInfoVO> gpsinfo = (List<GpsInfoVO>) data
				.getSerializableExtra("gpsinfo");// 获取经纬度
		if (!"".equals(state) && state != null) {
			list.get(position).setEventstatus(state);// 修改状态
		}

		if (!"".equals(lastvisittime) && lastvisittime != null) {
			list.get(position).setLastvisittime(lastvisittime);
		}
		if (gpsinfo != null && gpsinfo.size() > 0) {
			list.get(position).setGpsinfo(gpsinfo);
		}
		String visitState = data.getStringExtra("visitState");
		if (!"".equals(visitState) && visitState != null) {
			list.get(position).setVisittype(visitState);// 修改状态
		}
		List<WorkItemVO> works = list.get(position).getWorkitem();
		if (clickposition != -1) {
			WorkItemVO work = works.get(clickposition);
			// Only a work item whose type matches the returned "type" is changed; otherwise it
			// stays as it was.
			if (type.equals(work.getItemtype())) {
				work.setStatus("1");

				// This local list shadows the adapter's list field and holds the work item's
				// params.
				List<ParamItem> list = work.getParamitemlist();
				ParamItem item = null;
				if (list == null || list.size() == 0) {
					list = new ArrayList<ParamItem>();
					work.setParamitemlist(list);
				} else {
					for (ParamItem value : list) {
						if (value.getParamid().equals("id")) {
							item = value;
							break;
						}
					}
				}
				// An existing "id" param is reused and a new one is appended only if none exists,
				// so repeated results update one entry instead of adding more.
				if (item == null) {
					item = new ParamItem();
					list.add(item);
				}
				item.setParamid("id");
				item.setParamvalue(id);
			}
		}
		// Rebinds with the unchanged showmap so the edited row redraws.
		update(showmap);
	}

	/**
	 * Builds a row's button grid from work items followed by schedule actions, skipping edit and
	 * delete in detail mode. The merged list is wrapped in a new WorkItemAdapter that reorders it.
	 * Grid visibility, the expand_menu icon and click handling all depend on whether eventPosition
	 * is in showmap.
	 */
	private void initWorkItemView(final GridView workItem,
			final CustomerVisitVO visitVO, final int eventPosition,
			final Holder holder, final Boolean assistflag) {
		final List<WorkItemVO> olist = visitVO.getWorkitem();
		final List<ActionVO> scheactionlist = visitVO.getScheactionlist();
		// 工作项与日程操作按钮合并
		List<Object> alllist = new ArrayList<Object>();
		// A null work-item list contributes nothing instead of failing addAll.
		alllist.addAll(olist == null ? new ArrayList() : olist);
		// 在详细模式下不显示编辑和删除
		if (scheactionlist != null) {
			if (bIsShowDetail) {
				for (ActionVO item : scheactionlist) {
					if (item.getType().equals("edit")
							|| item.getType().equals("delete")) {
						continue;
					}
					alllist.add(item);
				}
			} else {
				alllist.addAll(scheactionlist);
			}
		}

		int itemWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 55, dm);// 每个项的宽度
		int spacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		// Uses the same width rule as extendWorkItem, counted over the merged list alllist.
		int actualWidth = (itemWidth + spacing) * alllist.size();
		int screenWidth = dm.widthPixels;
		int width = actualWidth < screenWidth ? screenWidth : actualWidth;
		int column = alllist.size();
		if(column==0)
			itemWidth=0;
		params = new LinearLayout.LayoutParams(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		workItem.setLayoutParams(params);

		final WorkItemAdapter adapter = new WorkItemAdapter(context, alllist, assistflag);
		// 详细
		if (bIsShowDetail) {
			holder.expand_menu.setImageDrawable(context.getResources().getDrawable(R.drawable.list_btn_more));
			// Only open rows apply isExtended. A hidden grid keeps the adapter's state from
			// construction.
			if (showmap.contains(eventPosition)) {
				adapter.isExtend = isExtended;
				adapter.handleList();
				workItem.setVisibility(View.VISIBLE);

			} else {
				workItem.setVisibility(View.GONE);
			}
			holder.expand_menu.setClickable(true);
			holder.expand_menu.setPadding(0, 0, 0, 0);
			// In detail mode the button opens the visit detail, picking the assist variant when
			// assistflag is set.
			holder.expand_menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!assistflag) {
						call.ItemClickForDetail(visitVO);
					} else
						call.ItemCliskForAssistDetail(visitVO);
				}
			});
		}
		// 非详细
		else {
			// In list mode the button is only an indicator; its icon follows showmap membership.
			holder.expand_menu.setClickable(false);
			if (showmap.contains(eventPosition)) {
				adapter.isExtend = isExtended;
				adapter.handleList();
				workItem.setVisibility(View.VISIBLE);
				holder.expand_menu.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.item_ico_arrow_sel));
			} else {
				workItem.setVisibility(View.GONE);
				holder.expand_menu.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.item_ico_arrow_nor));
			}
		}
		workItem.setAdapter(adapter);
		workItem.setColumnWidth(itemWidth);
		workItem.setStretchMode(GridView.NO_STRETCH);
		// Columns follow adapter.list, which for non-assist rows already includes the extend
		// button.
		workItem.setNumColumns(adapter.list.size());

		// Closed rows clear the listener because a recycled GridView may still hold one from an
		// earlier open row.
		if (showmap.contains(eventPosition)) {
			workItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!assistflag) {
						// position indexes adapter.list, so that list is passed along to resolve
						// the clicked entry, including the extend button.
						call.workItemClick(position, eventPosition, workItem,
								olist, adapter.list, scheactionlist, visitVO);
					} else
						call.assistWorkItemClick(position, eventPosition,
								workItem, olist, adapter.list, scheactionlist,
								visitVO);
				}
			});
		} else
			workItem.setOnItemClickListener(null);
	}

}
