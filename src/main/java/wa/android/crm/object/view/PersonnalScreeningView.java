/*
 * Builds its whole UI in code: a tab bar, a conditions line, a sort panel and a scrolling filter
 * panel with reset and confirm buttons. The state lives in selectedSortId, selectedFilter and
 * selectedUsers. Every change rebuilds the affected rows from that state, and markTabs and
 * updateCondition restyle the tabs and the line. Hosts call initData first, then may preset
 * choices with setParamItemList or onActivityResult. The people list is fetched once, when the
 * filter panel first opens, and its reply rebuilds the rows. Choices reach the host only through
 * the listener.
 */
package wa.android.crm.object.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.agentorder.data.FilterDataVO;
import wa.android.crm.commonform.data.FilterVO;
import wa.android.crm.commonform.data.SchemeList;
import wa.android.crm.commonform.data.SortVO;
import wa.android.crm.object.data.PersonnalVO;
import wa.android.crm.object.dataprovider.PersonnalScreeningProvider;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.itemview.FlowLayout;
import wa.android.yonyoucrm.R;

/**
 * The sort and filter panel above an object list, built from the list's SchemeList. "排序" opens
 * the sorts: a tap picks one and reports ("sort", [sort=id]). "筛选" opens the filters, each a row of
 * options (one or several may be chosen as the filter says); "确定" reports ("filter",
 * [filter={"filterid":["optionid",...]}, userlist=id,id]), "重置" clears the choices and reports the
 * reset. A filter with id or showtype "userlist" and no options of its own lists the people from
 * getNewPersonnalList. The chosen conditions can be shown in a line under the bar.
 */
public class PersonnalScreeningView extends LinearLayout {

	/** What the host does with the user's choices. */
	public interface onPersonnalScreeningListener {
		void onResetFilterListener();

		void onSortAndFilterListener(String conditionState, List<ParamItem> paramItemList);
	}

	public static final String STATE_SORT = "sort";
	public static final String STATE_FILTER = "filter";
	private static final String USERLIST = "userlist";
	/**
	 * Private copies of the result codes that ScreeningActivity returns. They must stay equal to
	 * its constants.
	 */
	private static final int RESULT_SCREENING = 110;
	private static final int RESULT_RESET = 111;
	private static final int COLOR_ON = Color.parseColor("#3F9AE8");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_OPTION_BG = Color.parseColor("#F2F2F2");

	private onPersonnalScreeningListener listener;
	private Fragment hostFragment;
	/**
	 * When this is true, picking a sort or confirming the filter closes the open panel.
	 */
	private boolean enableHiddenView = true;
	private boolean conditionDisplay = false;
	private boolean enableScreeningPanel = true;
	private String funCode;

	private List<SortVO> sorts = new ArrayList<SortVO>();
	private List<FilterVO> filters = new ArrayList<FilterVO>();
	/**
	 * The scheme's version, sent with the people request, or "" when it is null.
	 */
	private String version;

	private String selectedSortId;
	/** filter id -> chosen option ids, in the order chosen. */
	private Map<String, Set<String>> selectedFilter = new LinkedHashMap<String, Set<String>>();
	private Set<String> selectedUsers = new LinkedHashSet<String>();
	/**
	 * Null until the people reply arrives. After any reply it is a list, possibly empty, which
	 * stops further requests.
	 */
	private List<PersonnalVO.User> users;
	/**
	 * Set while a people request is pending so that reopening the panel does not send a second
	 * one. Failures clear it, so the next opening retries.
	 */
	private boolean usersRequested;

	private TextView sortTab;
	private TextView filterTab;
	private TextView conditionText;
	private LinearLayout sortPanel;
	private LinearLayout filterPanel;
	private LinearLayout filterRows;
	/**
	 * Pixels per dp, computed in init and used to scale every padding and spacing. For example, at
	 * density 2, 15 * dp is 30 px.
	 */
	private int dp;

	/**
	 * Runs on the main looper, so the provider's replies can rebuild views directly.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				PersonnalVO vo = (PersonnalVO) ((Map) msg.obj).get("personnallist");
				// A null list is stored as an empty one, so the people count as loaded and are not
				// requested again.
				users = vo == null ? new ArrayList<PersonnalVO.User>() : vo.getUserlist();
				buildFilterRows();
				break;
			case 4:
				toast(((ExceptionEncapsulationVO) ((Map) msg.obj).get("exception")).getMessageList());
				usersRequested = false;
				break;
			case 5:
				toast(((ExceptionEncapsulationVO) ((Map) msg.obj).get("flagexception")).getFlagmessageList());
				usersRequested = false;
				break;
			case -10:
				usersRequested = false;
				break;
			default:
				break;
			}
		}
	};

	public PersonnalScreeningView(Context context) {
		super(context);
		init(context);
	}

	public PersonnalScreeningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// dp must be set before the first tab() call, because tab() uses it for padding.
		dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setBackgroundColor(Color.WHITE);
		sortTab = tab(context, R.string.screening_sort);
		filterTab = tab(context, R.string.screening_filter);
		bar.addView(sortTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(filterTab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		sortTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(sortPanel);
			}
		});
		filterTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePanel(filterPanel);
			}
		});

		conditionText = new TextView(context);
		conditionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		conditionText.setTextColor(Color.parseColor("#999999"));
		conditionText.setPadding(15 * dp, 4 * dp, 15 * dp, 4 * dp);
		conditionText.setVisibility(GONE);
		addView(conditionText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		sortPanel = new LinearLayout(context);
		sortPanel.setOrientation(VERTICAL);
		sortPanel.setBackgroundColor(Color.WHITE);
		sortPanel.setVisibility(GONE);
		addView(sortPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		filterPanel = new LinearLayout(context);
		filterPanel.setOrientation(VERTICAL);
		filterPanel.setBackgroundColor(Color.WHITE);
		filterPanel.setVisibility(GONE);
		ScrollView scroll = new ScrollView(context);
		filterRows = new LinearLayout(context);
		filterRows.setOrientation(VERTICAL);
		scroll.addView(filterRows);
		// A zero height with weight 1 lets the scroll view take the remaining height, which keeps
		// the reset and confirm buttons visible below it.
		filterPanel.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		TextView reset = tab(context, R.string.screening_reset);
		TextView confirm = tab(context, R.string.screening_confirm);
		confirm.setTextColor(Color.WHITE);
		confirm.setBackgroundColor(COLOR_ON);
		buttons.addView(reset, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirm, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		filterPanel.addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(filterPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilter();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmFilter();
			}
		});
	}

	private TextView tab(Context context, int text) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(COLOR_TEXT);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setPadding(0, 10 * dp, 0, 10 * dp);
		return view;
	}

	public void setOnScreeningListener(onPersonnalScreeningListener listener) {
		this.listener = listener;
	}

	/** Whether a panel closes by itself once a sort is picked or the filter confirmed. */
	public void setEnableHiddenView(boolean enable) {
		enableHiddenView = enable;
	}

	/** Whether the chosen conditions are shown in a line under the bar. */
	public void setConditionDisplay(boolean display) {
		conditionDisplay = display;
		updateCondition();
	}

	/** Whether the filter panel ("筛选") is offered at all. */
	public void setEnableScreeningPanel(boolean enable) {
		enableScreeningPanel = enable;
		// Before initData, filters is empty, so the filter tab stays hidden until a scheme with
		// filters arrives.
		filterTab.setVisibility(enable && !filters.isEmpty() ? VISIBLE : GONE);
		if (!enable) {
			filterPanel.setVisibility(GONE);
		}
	}

	/** The function the list belongs to; sent with the people request. */
	public void setFunCode(String funCode) {
		this.funCode = funCode;
	}

	/** Takes the sorts and filters a list offers, keeping the choices still offered. */
	public void initData(SchemeList schemeList) {
		// The lists are replaced rather than cleared, so the caller's scheme lists are never
		// changed here.
		sorts = new ArrayList<SortVO>();
		filters = new ArrayList<FilterVO>();
		version = null;
		if (schemeList != null) {
			if (schemeList.getSortlist() != null) {
				sorts.addAll(schemeList.getSortlist());
			}
			if (schemeList.getFilterlist() != null) {
				filters.addAll(schemeList.getFilterlist());
			}
			version = schemeList.getVersion();
		}
		// Choices are pruned before the rows are built, so no row or condition shows an id the new
		// scheme no longer offers.
		pruneChoices();
		sortTab.setVisibility(sorts.isEmpty() ? GONE : VISIBLE);
		filterTab.setVisibility(enableScreeningPanel && !filters.isEmpty() ? VISIBLE : GONE);
		buildSortRows();
		buildFilterRows();
		updateCondition();
	}

	/**
	 * Drops choices the current scheme no longer offers. For example, {"stage": {a, x}} with a
	 * stage filter offering a and b becomes {"stage": {a}}, and an entry left with nothing is
	 * removed. The sort choice is cleared when its id is gone, and the people choices when no
	 * people filter remains.
	 */
	private void pruneChoices() {
		boolean sortOffered = false;
		for (SortVO sort : sorts) {
			sortOffered |= sort.getId() != null && sort.getId().equals(selectedSortId);
		}
		if (!sortOffered) {
			selectedSortId = null;
		}
		boolean userFilter = false;
		for (FilterVO filter : filters) {
			userFilter |= isUserFilter(filter);
		}
		if (!userFilter) {
			selectedUsers.clear();
		}
		Iterator<Map.Entry<String, Set<String>>> it = selectedFilter.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Set<String>> e = it.next();
			Set<String> offered = new LinkedHashSet<String>();
			for (FilterVO filter : filters) {
				// A people filter's ids are never counted as offered options, so an entry keyed by
				// it is always removed.
				if (!isUserFilter(filter) && e.getKey().equals(filter.getId()) && filter.getFilterdata() != null) {
					for (FilterDataVO data : filter.getFilterdata()) {
						offered.add(data.getId());
					}
				}
			}
			e.getValue().retainAll(offered);
			if (e.getValue().isEmpty()) {
				it.remove();
			}
		}
	}

	/** As initData(SchemeList), for a panel inside a fragment (which hears the choices if it listens). */
	public void initData(SchemeList schemeList, Fragment fragment) {
		hostFragment = fragment;
		// A listener that was set explicitly wins. The fragment becomes the listener only when
		// none is set.
		if (listener == null && fragment instanceof onPersonnalScreeningListener) {
			listener = (onPersonnalScreeningListener) fragment;
		}
		initData(schemeList);
	}

	/** Sets the shown choices from request parameters ("sort", "filter", "userlist"); null clears them. */
	public void setParamItemList(List<ParamItem> paramItemList) {
		// The choices are applied without pruning. Ids the scheme does not offer stay selected and
		// mark the tabs, but show in no row and not in the condition line.
		selectedSortId = null;
		selectedFilter.clear();
		selectedUsers.clear();
		applyParams(paramItemList, true, true);
		buildSortRows();
		buildFilterRows();
		updateCondition();
	}

	/** Clears every choice and closes the panels, without telling the listener. */
	public void resetScreeningCondition() {
		// The listener is not called, so the host must reload its list itself if it needs to.
		setParamItemList(null);
		resetScreeningMenu();
	}

	/** Closes an open panel, keeping the choices. */
	public void resetScreeningMenu() {
		sortPanel.setVisibility(GONE);
		filterPanel.setVisibility(GONE);
		markTabs();
	}

	/**
	 * Keeps the shown choices in step with a filter screen's result: 110 carries the new
	 * "paramitemlist" for "screeningtype", 111 with "isresetfilter" clears the filter choices.
	 */
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		// Only the half named by "screeningtype" is replaced. For example, a "sort" result keeps
		// the current filter and people choices.
		if (resultCode == RESULT_SCREENING) {
			String type = data.getStringExtra("screeningtype");
			boolean sort = STATE_SORT.equals(type);
			if (sort) {
				selectedSortId = null;
			} else {
				selectedFilter.clear();
				selectedUsers.clear();
			}
			applyParams((List<ParamItem>) data.getSerializableExtra("paramitemlist"), sort, !sort);
		} else if (resultCode == RESULT_RESET && data.getBooleanExtra("isresetfilter", false)) {
			selectedFilter.clear();
			selectedUsers.clear();
		} else {
			return;
		}
		buildSortRows();
		buildFilterRows();
		updateCondition();
	}

	/** Opens the sort ("sort") or filter panel, as a screen showing only the panel does. */
	public void openPanel(String state) {
		// This only opens, never closes, and opening the filter panel also starts the people
		// request through togglePanel.
		if (STATE_SORT.equals(state)) {
			if (sortPanel.getVisibility() != VISIBLE) {
				togglePanel(sortPanel);
			}
		} else if (filterPanel.getVisibility() != VISIBLE) {
			togglePanel(filterPanel);
		}
	}

	/**
	 * Reads choices from parameters into the state, only for the halves enabled. For example,
	 * filter = {"stage": ["a", "b"]} sets stage to {a, b}, and a key whose value is not an array
	 * or is empty is skipped. userlist = "u1,,u2" adds u1 and u2. A sort item's value is taken as
	 * is, even if it is null.
	 */
	private void applyParams(List<ParamItem> params, boolean sort, boolean filter) {
		if (params == null) {
			return;
		}
		for (ParamItem item : params) {
			if (sort && STATE_SORT.equals(item.getId())) {
				selectedSortId = item.getValue();
			} else if (filter && STATE_FILTER.equals(item.getId()) && !TextUtils.isEmpty(item.getValue())) {
				try {
					JSONObject json = new JSONObject(item.getValue());
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONArray values = json.optJSONArray(key);
						Set<String> chosen = new LinkedHashSet<String>();
						for (int i = 0; values != null && i < values.length(); i++) {
							chosen.add(values.optString(i));
						}
						if (!chosen.isEmpty()) {
							selectedFilter.put(key, chosen);
						}
					}
				} catch (JSONException e) {
					// not a filter this panel wrote; nothing to show
				}
			} else if (filter && USERLIST.equals(item.getId()) && !TextUtils.isEmpty(item.getValue())) {
				for (String id : item.getValue().split(",")) {
					if (id.length() > 0) {
						selectedUsers.add(id);
					}
				}
			}
		}
	}

	private void togglePanel(LinearLayout panel) {
		// Open is decided before both panels are hidden. Tapping the open tab therefore closes it,
		// and tapping the other tab switches panels.
		boolean open = panel.getVisibility() != VISIBLE;
		sortPanel.setVisibility(GONE);
		filterPanel.setVisibility(GONE);
		if (open) {
			panel.setVisibility(VISIBLE);
			if (panel == filterPanel) {
				requestUsersIfNeeded();
			}
		}
		markTabs();
	}

	private void markTabs() {
		// A tab is highlighted while its panel is open or while it has a choice.
		sortTab.setTextColor(sortPanel.getVisibility() == VISIBLE || selectedSortId != null ? COLOR_ON : COLOR_TEXT);
		filterTab.setTextColor(filterPanel.getVisibility() == VISIBLE || hasFilter() ? COLOR_ON : COLOR_TEXT);
	}

	private boolean hasFilter() {
		return !selectedFilter.isEmpty() || !selectedUsers.isEmpty();
	}

	private void buildSortRows() {
		sortPanel.removeAllViews();
		for (final SortVO sort : sorts) {
			TextView row = new TextView(getContext());
			row.setText(sort.getName());
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			row.setPadding(15 * dp, 10 * dp, 15 * dp, 10 * dp);
			row.setTextColor(sort.getId() != null && sort.getId().equals(selectedSortId) ? COLOR_ON : COLOR_TEXT);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pickSort(sort);
				}
			});
			sortPanel.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		markTabs();
	}

	/**
	 * Picking the already chosen sort reports it again, because there is no toggle-off for sorts.
	 */
	private void pickSort(SortVO sort) {
		selectedSortId = sort.getId();
		buildSortRows();
		if (enableHiddenView) {
			resetScreeningMenu();
		}
		updateCondition();
		List<ParamItem> params = new ArrayList<ParamItem>();
		params.add(param(STATE_SORT, sort.getId()));
		if (listener != null) {
			listener.onSortAndFilterListener(STATE_SORT, params);
		}
	}

	private void buildFilterRows() {
		filterRows.removeAllViews();
		for (final FilterVO filter : filters) {
			TextView title = new TextView(getContext());
			title.setText(filter.getName());
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			title.setTextColor(Color.parseColor("#999999"));
			title.setPadding(15 * dp, 10 * dp, 15 * dp, 6 * dp);
			filterRows.addView(title);

			FlowLayout options = new FlowLayout(getContext());
			options.setPadding(15 * dp, 0, 15 * dp, 6 * dp);
			options.setmHorizontalSpacing(8 * dp);
			options.setmVerticalSpacing(8 * dp);
			// Until the people reply arrives, a people filter shows only its title above an empty
			// option area.
			if (isUserFilter(filter)) {
				if (users != null) {
					for (final PersonnalVO.User user : users) {
						options.addView(option(user.getName(), selectedUsers.contains(user.getId()),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										toggle(selectedUsers, user.getId(), isSingle(filter));
									}
								}));
					}
				}
			} else if (filter.getFilterdata() != null) {
				for (final FilterDataVO data : filter.getFilterdata()) {
					Set<String> chosen = selectedFilter.get(filter.getId());
					options.addView(option(data.getName(), chosen != null && chosen.contains(data.getId()),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The set is looked up again on click, because a toggle or a
									// reset may have replaced or removed it since the rows were
									// built.
									Set<String> set = selectedFilter.get(filter.getId());
									if (set == null) {
										set = new LinkedHashSet<String>();
										selectedFilter.put(filter.getId(), set);
									}
									toggle(set, data.getId(), isSingle(filter));
									// An empty set is removed, so hasFilter and confirmFilter
									// never see a filter with no options chosen.
									if (set.isEmpty()) {
										selectedFilter.remove(filter.getId());
									}
								}
							}));
				}
			}
			filterRows.addView(options, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		markTabs();
	}

	private TextView option(String text, boolean on, OnClickListener click) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
		view.setTextColor(on ? Color.WHITE : COLOR_TEXT);
		view.setBackgroundColor(on ? COLOR_ON : COLOR_OPTION_BG);
		view.setOnClickListener(click);
		return view;
	}

	/**
	 * In single mode, tapping b with {a} gives {b}, and tapping b again gives {}. In multi mode,
	 * {a} with b gives {a, b}. Only the rows and tabs are rebuilt, and the condition line waits
	 * for confirm or reset.
	 */
	private void toggle(Set<String> set, String id, boolean single) {
		if (set.contains(id)) {
			set.remove(id);
		} else {
			if (single) {
				set.clear();
			}
			set.add(id);
		}
		buildFilterRows();
	}

	/**
	 * "Y" or "true", in any case, means single choice. Anything else, null included, allows
	 * several choices.
	 */
	private static boolean isSingle(FilterVO filter) {
		String s = filter.getIssingleselected();
		return "Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
	}

	private static boolean isUserFilter(FilterVO filter) {
		// A filter named "userlist" that has options of its own is treated as an ordinary option
		// filter.
		boolean named = USERLIST.equals(filter.getId()) || USERLIST.equals(filter.getShowtype());
		return named && (filter.getFilterdata() == null || filter.getFilterdata().isEmpty());
	}

	/**
	 * The choices are cleared but the panel stays open, so the user can pick again before
	 * confirming.
	 */
	private void resetFilter() {
		selectedFilter.clear();
		selectedUsers.clear();
		buildFilterRows();
		updateCondition();
		if (listener != null) {
			listener.onResetFilterListener();
		}
	}

	/**
	 * For example, {stage: [a, b]} with people {u1, u2} reports filter = {"stage":["a","b"]} and
	 * userlist = "u1,u2", in the order chosen. With nothing chosen, an empty list is still
	 * reported.
	 */
	private void confirmFilter() {
		List<ParamItem> params = new ArrayList<ParamItem>();
		if (!selectedFilter.isEmpty()) {
			JSONObject json = new JSONObject();
			try {
				for (Map.Entry<String, Set<String>> e : selectedFilter.entrySet()) {
					JSONArray values = new JSONArray();
					for (String id : e.getValue()) {
						values.put(id);
					}
					json.put(e.getKey(), values);
				}
			} catch (JSONException e) {
				// keys are filter ids, never null
			}
			params.add(param(STATE_FILTER, json.toString()));
		}
		if (!selectedUsers.isEmpty()) {
			params.add(param(USERLIST, TextUtils.join(",", selectedUsers)));
		}
		if (enableHiddenView) {
			resetScreeningMenu();
		}
		updateCondition();
		if (listener != null) {
			listener.onSortAndFilterListener(STATE_FILTER, params);
		}
	}

	private static ParamItem param(String id, String value) {
		ParamItem item = new ParamItem();
		item.setId(id);
		item.setValue(value);
		return item;
	}

	/**
	 * Sends at most one people request at a time, and none once the people are loaded. Nothing is
	 * sent when no filter lists people or when no BaseActivity host can be found.
	 */
	private void requestUsersIfNeeded() {
		if (usersRequested || users != null) {
			return;
		}
		boolean needed = false;
		for (FilterVO filter : filters) {
			needed |= isUserFilter(filter);
		}
		BaseActivity activity = hostActivity();
		if (!needed || activity == null) {
			return;
		}
		usersRequested = true;
		List<ParamItem> params = new ArrayList<ParamItem>();
		if (funCode != null) {
			params.add(param("funcode", funCode));
		}
		new PersonnalScreeningProvider(activity, handler).getNewPersonnalList("", "1", params,
				version == null ? "" : version);
	}

	/**
	 * The view's own context is tried first, then the activity of the fragment given to initData.
	 */
	private BaseActivity hostActivity() {
		if (getContext() instanceof BaseActivity) {
			return (BaseActivity) getContext();
		}
		Activity activity = hostFragment != null ? hostFragment.getActivity() : null;
		return activity instanceof BaseActivity ? (BaseActivity) activity : null;
	}

	/**
	 * Only the first message is shown.
	 */
	private void toast(List<String> messages) {
		BaseActivity activity = hostActivity();
		if (activity != null && messages != null && !messages.isEmpty()) {
			activity.toastMsg(messages.get(0));
		}
	}

	/** "排序：name  筛选：option、option" for the current choices; hidden when off or nothing is chosen. */
	private void updateCondition() {
		StringBuilder text = new StringBuilder();
		// The sort label comes first, and its name is taken from the scheme, so a chosen id the
		// scheme lacks adds nothing.
		for (SortVO sort : sorts) {
			if (sort.getId() != null && sort.getId().equals(selectedSortId)) {
				text.append(getContext().getString(R.string.screening_sort_label, sort.getName()));
			}
		}
		List<String> names = new ArrayList<String>();
		for (FilterVO filter : filters) {
			// People names appear only once the people are loaded. Names follow the scheme's order
			// and the order of its options, not the order they were chosen.
			if (isUserFilter(filter)) {
				if (users != null) {
					for (PersonnalVO.User user : users) {
						if (selectedUsers.contains(user.getId())) {
							names.add(user.getName());
						}
					}
				}
			} else if (filter.getFilterdata() != null && selectedFilter.containsKey(filter.getId())) {
				for (FilterDataVO data : filter.getFilterdata()) {
					if (selectedFilter.get(filter.getId()).contains(data.getId())) {
						names.add(data.getName());
					}
				}
			}
		}
		if (!names.isEmpty()) {
			if (text.length() > 0) {
				text.append("  ");
			}
			text.append(getContext().getString(R.string.screening_filter_label, TextUtils.join("、", names)));
		}
		conditionText.setText(text);
		// The text is updated even when it is hidden, so turning the display on shows it current
		// right away.
		conditionText.setVisibility(conditionDisplay && text.length() > 0 ? VISIBLE : GONE);
		markTabs();
	}
}
