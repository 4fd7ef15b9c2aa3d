/*
 * Drives the visit tab. load() is the hub: changing the day, switching lists, a push refresh and
 * returning from a screen that changed visits all end in it. load() sends the day's list, and for
 * the user's own list also the month's rate, through a handler that ignores replies once a newer
 * load has started. handleListMessage turns every provider reply into list updates, dialogs or
 * toasts; the rank and day-list requests use the fragment-wide handler instead. Screens opened
 * from the rows return through onActivityResult, which sets the static needRefresh;
 * refreshIfNeeded consumes it on result, resume or reshow. The fragment fills the lists it handed
 * to the adapters in place and then notifies them.
 */
package wa.android.yonyoucrm.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.agentorder.data.ActionVO;
import wa.android.libs.commonform.activity.NewEquipMentActivity;
import wa.android.libs.commonform.activity.VisitRecordActivity;
import wa.android.libs.commonform.activity.WorkItemCommonFormActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.SubVisitAdapter;
import wa.android.yonyoucrm.adapter.VisitAdapter;
import wa.android.yonyoucrm.dataprovider.VisitListProvider;
import wa.android.yonyoucrm.dataprovider.VisitorSignDetailProvider;
import wa.android.yonyoucrm.tempvisit.TempVisitActivity;
import wa.android.yonyoucrm.visitrecord.VisitDetailActivity;
import wa.android.yonyoucrm.visitschedule.activity.VisitScheduleNewFormActivity;
import wa.android.yonyoucrm.visittask.VisitTaskCommonFormActivity;
import wa.android.yonyoucrm.vo.CustomerVisitVO;
import wa.android.yonyoucrm.vo.SubEventListVO;
import wa.android.yonyoucrm.vo.SubVisitVO;
import wa.android.yonyoucrm.vo.VisitorSignDetailVO;
import wa.android.yonyoucrm.vo.WorkItemVO;

/**
 * The visit tab of the main board: the user's visits of a day (VisitAdapter; a row opens its work
 * items, its button the visit's detail) or the subordinates' (SubVisitAdapter), the day before or
 * after, and the temporary visit. A work item opens its screen: the sign-in its detail, the visit
 * result VisitRecordActivity, equipment and competitors NewEquipMentActivity, the others
 * WorkItemCommonFormActivity. The day shown opens the month's
 * days with visits to choose from; the month's share done shows under the day, 排行 the month's
 * ranking of the user and the subordinates, 新建 a visit schedule planned on the day shown. A row's schedule
 * actions (编辑, 删除) open the schedule's form: a POPSA schedule's VisitScheduleNewFormActivity, another's
 * VisitTaskCommonFormActivity. Screens that change the visits set needRefresh; the tab then loads the day
 * again.
 */
public class VisitFragment extends Fragment implements VisitAdapter.Callback, SubVisitAdapter.Callback {

	/** The function code of the visit tab in the bottom bar. */
	public static final String FUNCODE = "CA340011";

	/** Set by screens that changed the visits (a temporary visit, a deleted schedule): reload on return. */
	public static boolean needRefresh = false;

	/**
	 * These request codes pick the branch in onActivityResult, so they must stay distinct.
	 */
	public static final int REQ_TEMPVISIT = 1;
	public static final int REQ_VISITRECORD = 2;
	public static final int REQ_WORKITEM = 3;
	public static final int REQ_DETAIL = 4;
	public static final int REQ_SCHEDULE = 5;
	public static final int REQ_SCHEDULE_EDIT = 6;

	/** The new visit schedule's form. */

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private BaseActivity activity;
	private FunInfoVO funInfo;
	/**
	 * date always has the yyyy-MM-dd form. monthStart and monthEnd cut its first eight characters,
	 * so every value stored here must keep that shape.
	 */
	private String date;
	private boolean showSub = false;

	private TextView titleView;
	private TextView dateView;
	private TextView countView;
	private TextView rateView;
	private TextView noDataView;
	private TextView mineTab;
	private TextView subTab;
	private ListView listView;
	private ListView subListView;

	private final List<CustomerVisitVO> visits = new ArrayList<CustomerVisitVO>();
	private final List<SubVisitVO> subVisits = new ArrayList<SubVisitVO>();
	/**
	 * These are the positions of the own-list rows whose work items are open. load clears them
	 * because positions refer to the previous day's list.
	 */
	private final ArrayList<Integer> showmap = new ArrayList<Integer>();
	private VisitAdapter adapter;
	private SubVisitAdapter subAdapter;

	/**
	 * This handler takes the rank and day-list replies. Unlike dayHandler, it is never replaced by
	 * load, so those replies are always handled.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleListMessage(msg);
		}
	};

	/** Takes the replies of the last load only. */
	private Handler dayHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_visit, container, false);
		funInfo = Constants.getInfoInstance(activity, FUNCODE);
		titleView = (TextView) view.findViewById(R.id.visit_title);
		dateView = (TextView) view.findViewById(R.id.visit_date);
		countView = (TextView) view.findViewById(R.id.visit_count);
		rateView = (TextView) view.findViewById(R.id.visit_rate);
		noDataView = (TextView) view.findViewById(R.id.visit_nodata);
		mineTab = (TextView) view.findViewById(R.id.visit_tab_mine);
		subTab = (TextView) view.findViewById(R.id.visit_tab_sub);
		listView = (ListView) view.findViewById(R.id.visit_list);
		subListView = (ListView) view.findViewById(R.id.visit_sublist);

		// A date passed in the intent is used only if it has the yyyy-MM-dd shape; otherwise the
		// tab starts on today. Locale.ROOT keeps the digits ASCII, so today's text passes isDate
		// too.
		String pushed = activity.getIntent().getStringExtra("date");
		date = isDate(pushed) ? pushed : new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(Calendar.getInstance()
				.getTime());
		// The flag is static and may still be true from an earlier instance. It is cleared here
		// because showSub(false) below loads the day anyway.
		needRefresh = false;

		// The row's button opens the visit's detail; tapping the row opens its work items with the schedule's
		// actions. The adapter's detail mode would bind the button but leave out 编辑 and 删除, so the rows
		// are bound in the other mode and the button here.
		adapter = new VisitAdapter(this, activity, visits, getResources().getDisplayMetrics(), funInfo, showmap, date) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				bindDetailButton(row, position);
				return row;
			}
		};
		adapter.setShowDetail(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tapping a row opens or closes it. remove(Integer.valueOf(position)) removes by
				// value; remove(position) would instead drop whatever element sits at that index.
				if (showmap.contains(position)) {
					showmap.remove(Integer.valueOf(position));
				} else {
					showmap.add(position);
				}
				adapter.update(showmap);
			}
		});
		subAdapter = new SubVisitAdapter(this, activity, subVisits, getResources().getDisplayMetrics(), funInfo);
		subListView.setAdapter(subAdapter);

		mineTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSub(false);
			}
		});
		subTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSub(true);
			}
		});
		view.findViewById(R.id.visit_prev_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDay(-1);
			}
		});
		view.findViewById(R.id.visit_next_day).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveDay(1);
			}
		});
		view.findViewById(R.id.visit_rank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showProgress();
				new VisitListProvider(activity, handler).getVisitRankList(funInfo, monthStart(), monthEnd());
			}
		});
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askVisitDays();
			}
		});
		view.findViewById(R.id.visit_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNewSchedule();
			}
		});
		view.findViewById(R.id.visit_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TempVisitActivity.class);
				intent.putExtra("funinfo", funInfo);
				startActivityForResult(intent, REQ_TEMPVISIT);
			}
		});
		// This sets the tab state and makes the first load of the day.
		showSub(false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// activity is null until onCreateView, so refreshIfNeeded leaves a flag set before the
		// view exists for the next call.
		refreshIfNeeded();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshIfNeeded();
		}
	}

	/** Shows the visits of date (yyyy-MM-dd; null keeps the day shown) again, as the board asks after a push. */
	public void refresh(String newDate) {
		// A null or badly shaped newDate keeps the day shown, but the day is still loaded again.
		if (isDate(newDate)) {
			date = newDate;
		}
		needRefresh = false;
		load();
	}

	private void refreshIfNeeded() {
		if (needRefresh && activity != null) {
			needRefresh = false;
			load();
		}
	}

	private void showSub(boolean sub) {
		showSub = sub;
		titleView.setText(sub ? R.string.visit_title_sub : R.string.visit_title_mine);
		mineTab.setSelected(!sub);
		subTab.setSelected(sub);
		// The selected tab's text is blue and the other's dark grey.
		mineTab.setTextColor(sub ? 0xff333333 : 0xff1e88e5);
		subTab.setTextColor(sub ? 0xff1e88e5 : 0xff333333);
		load();
	}

	private void moveDay(int days) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
			Calendar c = Calendar.getInstance();
			// If the date cannot be parsed, date is left as it was and nothing is loaded.
			c.setTime(format.parse(date));
			// Calendar carries over month and year ends, so the last day of a month plus one gives
			// the first of the next month.
			c.add(Calendar.DAY_OF_MONTH, days);
			date = format.format(c.getTime());
		} catch (ParseException e) {
			return;
		}
		load();
	}

	/**
	 * The new visit schedule (a record of type 10) planned on the day shown, in VisitScheduleNewFormActivity:
	 * the schedule template and an empty schedule's detail.
	 */
	private void openNewSchedule() {
		TemplateComponentVO templatevo = new TemplateComponentVO();
		TemplateActionVO template = new TemplateActionVO();
		template.setActionType("getTemplate");
		template.setObjecttype("VisitSchedule");
		template.setFunInfo(funInfo);
		templatevo.addAction(template);
		TemplateActionVO detail = new TemplateActionVO();
		detail.setFunInfo(funInfo);
		// This builds the same extras as the POPSA edit path in openScheduleAction, except for the
		// empty ids, isedit false, REQ_SCHEDULE and the currentdate extra holding the day shown.
		detail.setId("");
		detail.setActionType("getPOPSAScheduleDetail");
		templatevo.addAction(detail);
		ArrayList<FunInfoVO> funlist = new ArrayList<FunInfoVO>();
		funlist.add(funInfo);
		Intent intent = new Intent(activity, VisitScheduleNewFormActivity.class);
		intent.putExtra("templatevo", templatevo);
		intent.putExtra("titleStr", getString(R.string.visit_new_schedule));
		intent.putExtra("isedit", false);
		intent.putExtra("objectType", "10");
		intent.putExtra("objectid", "");
		intent.putExtra("funinfo", funlist);
		intent.putExtra("currentdate", date);
		startActivityForResult(intent, REQ_SCHEDULE);
	}

	/** The row's button opens the visit's detail, as an assisted visit's (isassist) or the user's own. */
	private void bindDetailButton(View row, final int position) {
		android.widget.ImageView button = (android.widget.ImageView) row.findViewById(R.id.expand_menu);
		// A position at or past the end of visits, as can happen while the list shrinks on reload,
		// leaves the button unbound.
		if (button == null || position >= visits.size()) {
			return;
		}
		button.setImageResource(R.drawable.list_btn_more);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, and visits is read only when the
				// button is tapped.
				CustomerVisitVO vo = visits.get(position);
				if ("Y".equals(param(vo, "isassist"))) {
					ItemCliskForAssistDetail(vo);
				} else {
					ItemClickForDetail(vo);
				}
			}
		});
	}

	/** Asks for the days of the shown day's month that have visits of the list shown. */
	private void askVisitDays() {
		activity.showProgress();
		new VisitListProvider(activity, handler).getScheduleDateList(funInfo, monthStart(), monthEnd(), showSub);
	}

	private String monthStart() {
		// This keeps the yyyy-MM- prefix and sets the day to 01.
		return date.substring(0, 8) + "01";
	}

	private String monthEnd() {
		// This is always day 31, whatever the month's length.
		return date.substring(0, 8) + "31";
	}

	/** The month's ranking of the user and the subordinates by visits done. */
	private void showRanks(List<String[]> ranks) {
		String[] items = new String[ranks.size()];
		for (int i = 0; i < items.length; i++) {
			String[] r = ranks.get(i);
			// Each rank row's fields are read by position, and the null-able ones are shown as
			// empty text.
			items[i] = getString(R.string.visit_rank_row, r[0], text(r[1]), text(r[2]), text(r[3]));
		}
		// The item listener is null, so tapping a rank row does nothing beyond closing the dialog.
		new AlertDialog.Builder(activity).setTitle(R.string.visit_rank_title).setItems(items, null)
				.setPositiveButton(R.string.visit_ok, null).show();
	}

	/** The month's days with visits to choose from; the chosen day is shown. */
	private void chooseDay(final List<String> days, List<String> counts) {
		if (days.isEmpty()) {
			activity.toastMsg(getString(R.string.visit_no_days));
			return;
		}
		String[] items = new String[days.size()];
		for (int i = 0; i < items.length; i++) {
			// counts.get(i) relies on counts being as long as days, which the provider guarantees
			// by filling both lists in step.
			items[i] = getString(R.string.visit_day_count, days.get(i), counts.get(i));
		}
		new AlertDialog.Builder(activity).setTitle(R.string.visit_days_title)
				.setItems(items, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog, int which) {
						// The chosen day comes from the server's list and is loaded in the list
						// shown.
						date = days.get(which);
						load();
					}
				}).show();
	}

	/** Asks for the day's visits of the list shown; the replies of an earlier load (a day or list no longer shown) are dropped. */
	private void load() {
		dateView.setText(date);
		showmap.clear();
		activity.showProgress();
		// Each load makes a new handler and stores it in dayHandler. A handler whose load has been
		// superseded drops its messages. For example, switching to the subordinates' list while
		// the user's own list is still loading means the old reply reaches the old handler and is
		// ignored.
		Handler day = dayHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (this == dayHandler) {
					handleListMessage(msg);
				}
			}
		};
		VisitListProvider provider = new VisitListProvider(activity, day);
		// The month's completion rate exists only for the user's own list, so it is hidden for the
		// subordinates'.
		rateView.setVisibility(showSub ? View.GONE : View.VISIBLE);
		if (showSub) {
			provider.getSubVisitList(funInfo, date);
		} else {
			provider.getCustomerVisitList(funInfo, date);
			// The rate uses a second provider with the same handler, so its reply passes the same
			// staleness check as the list.
			new VisitListProvider(activity, day).getVisitTaskCompleteRate(funInfo, monthStart(), monthEnd());
		}
	}

	@SuppressWarnings("unchecked")
	private void handleListMessage(Message msg) {
		// Every message hides the progress, including the first of the two replies that one
		// own-list load brings.
		activity.hideProgress();
		switch (msg.what) {
		case VisitListProvider.MSG_MINE: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			visits.clear();
			// The adapter's list is filled in place. The open-row positions, already cleared by
			// load, are passed again so that no row shows as open.
			visits.addAll((List<CustomerVisitVO>) map.get("list"));
			showList(false, visits.isEmpty(), (String) map.get("donenum"), (String) map.get("totalnum"));
			adapter.update(showmap);
			break;
		}
		case VisitListProvider.MSG_SUB: {
			SubEventListVO events = (SubEventListVO) ((Map<String, Object>) msg.obj).get("sublist");
			subVisits.clear();
			subVisits.addAll(events.getDayeventlist());
			showList(true, subVisits.isEmpty(), events.getDonenum(), events.getTotalnum());
			subAdapter.notifyDataSetChanged();
			break;
		}
		case VisitListProvider.MSG_RATE: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			rateView.setText(getString(R.string.visit_rate, map.get("rate"), map.get("donenum"), map.get("totalnum")));
			break;
		}
		case VisitListProvider.MSG_RANK:
			showRanks((List<String[]>) ((Map<String, Object>) msg.obj).get("ranks"));
			break;
		case VisitListProvider.MSG_DATES: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			chooseDay((List<String>) map.get("dates"), (List<String>) map.get("counts"));
			break;
		}
		// Codes 4 and 5 share one toast. toastException prefers a flag message and falls back to
		// the exception's first message.
		case 4:
		case 5:
			toastException((Map<String, Object>) msg.obj);
			break;
		case -10:
			activity.toastMsg(getString(R.string.network_error));
			break;
		default:
			break;
		}
	}

	private void showList(boolean sub, boolean empty, String done, String total) {
		listView.setVisibility(!sub && !empty ? View.VISIBLE : View.GONE);
		subListView.setVisibility(sub && !empty ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
		// Null counts are shown as "0".
		countView.setText(getString(R.string.visit_progress, done == null ? "0" : done, total == null ? "0" : total));
	}

	private void toastException(Map<String, Object> map) {
		Object flag = map == null ? null : map.get("flagexception");
		// Only the first message of the flag exception is shown.
		if (flag instanceof ExceptionEncapsulationVO && !((ExceptionEncapsulationVO) flag).getFlagmessageList().isEmpty()) {
			activity.toastMsg(((ExceptionEncapsulationVO) flag).getFlagmessageList().get(0));
			return;
		}
		Object ex = map == null ? null : map.get("exception");
		if (ex instanceof ExceptionEncapsulationVO && !((ExceptionEncapsulationVO) ex).getMessageList().isEmpty()) {
			activity.toastMsg(((ExceptionEncapsulationVO) ex).getMessageList().get(0));
		}
	}

	/** Asks for the sign-in (or sign-out) detail of the visit. */
	private void askSignDetail(final String eventid, final boolean signIn) {
		activity.showProgress();
		List<FunInfoVO> funinfo = new ArrayList<FunInfoVO>();
		funinfo.add(funInfo);
		// Each sign request gets its own handler, so it is not dropped by a later day load. signIn
		// also goes to the provider's constructor.
		new VisitorSignDetailProvider(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				handleSignMessage(msg, eventid, signIn);
			}
		}, signIn).getVisitorSignDetail(null, null, funinfo, eventid);
	}

	/** The sign-in detail offers the sign-out's. */
	private void handleSignMessage(Message msg, final String eventid, boolean signIn) {
		activity.hideProgress();
		switch (msg.what) {
		// The cases are the codes VisitorSignDetailProvider sends: 0 with the detail, 1 with a
		// text, -1 for no data, -10 for a failed request.
		case 0: {
			VisitorSignDetailVO sign = (VisitorSignDetailVO) msg.obj;
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
					.setTitle(signIn ? R.string.visit_sign_title : R.string.visit_signout_title)
					.setMessage(getString(signIn ? R.string.visit_sign_detail : R.string.visit_signout_detail,
							text(sign.getCustomername()), text(sign.getSigntime()), text(sign.getAddress())))
					.setPositiveButton(R.string.visit_ok, null);
			if (signIn) {
				// The sign-in dialog's neutral button asks for the sign-out detail of the same
				// event.
				dialog.setNeutralButton(R.string.visit_signout_title, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface d, int which) {
						askSignDetail(eventid, false);
					}
				});
			}
			dialog.show();
			break;
		}
		case 1:
			activity.toastMsg(String.valueOf(msg.obj));
			break;
		case -1:
			activity.toastMsg(getString(R.string.noDataReturn));
			break;
		case -10:
			activity.toastMsg(getString(R.string.network_error));
			break;
		default:
			break;
		}
	}

	// ---- VisitAdapter.Callback ----------------------------------------------------------------

	@Override
	public void workItemClick(int position, int eventPosition, GridView workItem, List<WorkItemVO> olist,
			List<Object> list2, List<ActionVO> scheactionlist, CustomerVisitVO vo) {
		// list2 mixes work items and schedule actions, and position indexes into it. olist, the
		// work items, supplies the clickposition passed on.
		Object item = list2.get(position);
		if (item instanceof ActionVO) {
			openScheduleAction((ActionVO) item, scheactionlist, vo);
			return;
		}
		if (!(item instanceof WorkItemVO)) {
			return;
		}
		WorkItemVO work = (WorkItemVO) item;
		// The "extend" item is the more/less toggle, not a screen to open.
		if ("extend".equals(work.getItemcode())) {
			// "更多" / "收起": the items behind the toggle show or hide.
			adapter.isExtended = !adapter.isExtended;
			adapter.extendWorkItem(workItem);
			((android.widget.BaseAdapter) workItem.getAdapter()).notifyDataSetChanged();
			return;
		}
		// clickposition is the work item's index in olist, or -1 when olist is null or does not
		// hold it.
		openWorkItem(work, olist == null ? -1 : olist.indexOf(work), eventPosition, vo);
	}

	@Override
	public void assistWorkItemClick(int position, int eventPosition, GridView workItem, List<WorkItemVO> olist,
			List<Object> list2, List<ActionVO> scheactionlist, CustomerVisitVO vo) {
		Object item = list2.get(position);
		if (item instanceof WorkItemVO) {
			// Here the toggle has no special case; an "extend" item goes to openWorkItem like any
			// other.
			openWorkItem((WorkItemVO) item, olist == null ? -1 : olist.indexOf(item), eventPosition, vo);
		} else if (item instanceof ActionVO) {
			openScheduleAction((ActionVO) item, scheactionlist, vo);
		}
	}

	/**
	 * A schedule action of the visit (its scheactionlist): 编辑 and 删除 open the schedule's form, where it is
	 * edited or deleted. A POPSA schedule (ispopsa = Y, made with the schedule form) opens that form on the
	 * schedule, which offers its delete; another schedule opens the schedule edit VisitTaskCommonFormActivity,
	 * with its delete button only when the server offers 删除.
	 */
	private void openScheduleAction(ActionVO action, List<ActionVO> actions, CustomerVisitVO vo) {
		// Schedule actions other than edit and delete do nothing.
		if (!"edit".equals(action.getType()) && !"delete".equals(action.getType())) {
			return;
		}
		Intent intent;
		if ("Y".equals(param(vo, VisitAdapter.KEY_P))) {
			TemplateComponentVO templatevo = new TemplateComponentVO();
			TemplateActionVO template = new TemplateActionVO();
			template.setActionType("getTemplate");
			template.setObjecttype("VisitSchedule");
			template.setFunInfo(funInfo);
			templatevo.addAction(template);
			TemplateActionVO detail = new TemplateActionVO();
			detail.setFunInfo(funInfo);
			detail.setId(vo.getEventid());
			detail.setActionType("getPOPSAScheduleDetail");
			templatevo.addAction(detail);
			ArrayList<FunInfoVO> funlist = new ArrayList<FunInfoVO>();
			funlist.add(funInfo);
			intent = new Intent(activity, VisitScheduleNewFormActivity.class);
			intent.putExtra("templatevo", templatevo);
			intent.putExtra("titleStr", getString(R.string.visit_new_schedule));
			intent.putExtra("isedit", true);
			intent.putExtra("objectType", "10");
			intent.putExtra("objectid", vo.getEventid());
			intent.putExtra("funinfo", funlist);
		} else {
			boolean deletable = false;
			// deletable is true if any of the visit's actions is delete, whichever action was
			// tapped. Tapping 编辑 on a visit that also offers 删除 opens the form with delete
			// available.
			for (ActionVO a : actions == null ? new ArrayList<ActionVO>() : actions) {
				deletable |= "delete".equals(a.getType());
			}
			intent = new Intent(activity, VisitTaskCommonFormActivity.class);
			intent.putExtra("funinfo", funInfo);
			intent.putExtra("rl_funinfo", funInfo);
			intent.putExtra("type", "10");
			intent.putExtra("objectname", "Action");
			intent.putExtra("isdelete", deletable);
			intent.putExtra("id", vo.getEventid());
			intent.putExtra("name", action.getActionname());
			intent.putExtra("title", getString(R.string.visit_edit_schedule));
			intent.putExtra("cusname", vo.getCustomername());
		}
		startActivityForResult(intent, REQ_SCHEDULE_EDIT);
	}

	/** The value of the visit's parameter id (paramitemlist), or null. */
	private static String param(CustomerVisitVO vo, String id) {
		if (vo.getParamitemlist() != null) {
			for (ParamItem p : vo.getParamitemlist()) {
				// The first parameter with a matching id wins.
				if (id.equals(p.getParamid())) {
					return p.getParamvalue();
				}
			}
		}
		return null;
	}

	/** The sign-in shows its detail; the visit result and the other work items open their forms. */
	private void openWorkItem(WorkItemVO work, int clickposition, int eventPosition, CustomerVisitVO vo) {
		String type = work.getItemtype();
		// A sign-in does not open a form; it shows the sign-in detail dialog.
		if ("Signin".equals(type)) {
			askSignDetail(vo.getEventid(), true);
			return;
		}
		boolean result = "VisitAction".equals(type);
		// A customer's equipment or competitor is kept under the customer (NewEquipMentActivity); the other items
		// under the visit.
		boolean underCustomer = "CustomerEquipment".equals(type) || "CompeteOrder".equals(type);
		Intent intent = new Intent(activity, result ? VisitRecordActivity.class
				: underCustomer ? NewEquipMentActivity.class : WorkItemCommonFormActivity.class);
		intent.putExtra("funinfo", funInfo);
		// NewEquipMentActivity asks for its template under rl_funinfo.
		intent.putExtra("rl_funinfo", funInfo);
		intent.putExtra("type", "10");
		intent.putExtra("objectname", type);
		// An equipment or competitor item is keyed by the customer's id; every other item by the
		// visit's event id.
		intent.putExtra("id", underCustomer ? vo.getCustomerid() : vo.getEventid());
		intent.putExtra("title", work.getItemname());
		intent.putExtra("cusname", vo.getCustomername());
		intent.putExtra("position", eventPosition);
		intent.putExtra("clickposition", clickposition);
		// The visit result uses its own request code, so onActivityResult can update that row from
		// the returned position.
		startActivityForResult(intent, result ? REQ_VISITRECORD : REQ_WORKITEM);
	}

	/** VisitAdapter offers no delete; a visit deleted elsewhere shows as gone once the day reloads. */
	@Override
	public void delete(FunInfoVO funinfo, String id) {
		// This only reloads the day; the id is not used.
		load();
	}

	/** VisitAdapter has no order button; the visit's row opens the visit instead. */
	@Override
	public void order(CustomerVisitVO vo) {
		ItemClickForDetail(vo);
	}

	@Override
	public void ItemClickForDetail(CustomerVisitVO vo) {
		openDetail(vo.getEventid(), vo.getCustomername());
	}

	@Override
	public void ItemCliskForAssistDetail(CustomerVisitVO vo) {
		openDetail(vo.getEventid(), getString(R.string.visit_assist_detail));
	}

	// ---- SubVisitAdapter.Callback -------------------------------------------------------------

	@Override
	public void ItemClickForDetail(SubVisitVO v) {
		openDetail(v.getEventid(), v.getCustomername());
	}

	@Override
	public void ItemCliskForAssistDetail(SubVisitVO v) {
		openDetail(v.getEventid(), getString(R.string.visit_assist_detail));
	}

	/** The visit's detail (VisitDetailActivity, loaded with getDetail). */
	private void openDetail(String eventid, String title) {
		Intent intent = new Intent(activity, VisitDetailActivity.class);
		intent.putExtra("funinfo", funInfo);
		intent.putExtra("id", eventid);
		intent.putExtra("type", "10");
		intent.putExtra("detailaction", "getDetail");
		intent.putExtra("title", title);
		intent.putExtra("isvisit", true);
		startActivityForResult(intent, REQ_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned position must index a row of the current list. Both the -1 default and a
		// position past the list's end fall through to the other branches.
		if (requestCode == REQ_VISITRECORD && data != null && data.getIntExtra("position", -1) >= 0
				&& data.getIntExtra("position", -1) < visits.size()) {
			// The visit result came back with the visit's state: the row and its item are marked, and the day is
			// loaded again for the row's state text and the day's count, which the adapter leaves.
			adapter.updateWorkItem(data);
			needRefresh = true;
		} else if (requestCode == REQ_TEMPVISIT && resultCode == -1 && data != null && isDate(data.getStringExtra("date"))) {
			// The temporary visit's day is shown.
			date = data.getStringExtra("date");
			// The flag is cleared because showSub loads directly, and a second load is not wanted.
			needRefresh = false;
			showSub(false);
		} else if (requestCode == REQ_SCHEDULE && resultCode == -1) {
			// A schedule saved: its day ("date", else the day shown) is shown again.
			if (data != null && isDate(data.getStringExtra("date"))) {
				date = data.getStringExtra("date");
			}
			needRefresh = true;
		} else if (requestCode == REQ_WORKITEM && resultCode == -1) {
			needRefresh = true;
		} else if (requestCode == REQ_SCHEDULE_EDIT && resultCode != 0) {
			// The schedule saved (RESULT_OK) or deleted (17): the day is loaded again.
			needRefresh = true;
		}
		// This runs after every result, consuming a flag set just above or left by another screen.
		refreshIfNeeded();
	}

	private static boolean isDate(String s) {
		// This checks the shape only, so "9999-99-99" passes.
		return s != null && s.matches("\\d{4}-\\d{2}-\\d{2}");
	}

	private static String text(String s) {
		// null becomes an empty string so the formatted texts never show "null".
		return s == null ? "" : s;
	}
}
