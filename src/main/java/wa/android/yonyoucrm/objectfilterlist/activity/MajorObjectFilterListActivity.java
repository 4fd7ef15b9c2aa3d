/*
 * Shows a paged server list for the params it is started with and lets the user act on its rows.
 * onCreate reads the extras and picks an adapter by cell style, then reload asks
 * ObjectFilterListProvider for the first page. Every reply, including BODelayProvider's, reaches
 * handler, which either merges rows through showRows or reports the outcome and reloads. rows and
 * names are shared with the adapters, and nextStart decides whether a reply replaces the list or
 * extends it.
 */
package wa.android.yonyoucrm.objectfilterlist.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.opportunity.activity.BOActionActivity;
import wa.android.crm.opportunity.activity.BODetailActivity;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.dataprovider.BODelayProvider;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.objectfilterlist.adapter.BOFilterListAdapter;
import wa.android.yonyoucrm.objectfilterlist.adapter.CustomerBaseAmountAdapter;
import wa.android.yonyoucrm.objectfilterlist.provider.ObjectFilterListProvider;

/**
 * The list an early-warning push opens (extras paramItemList, title, objectType, cellStyle, funInfo,
 * servicecode): the server's rows for the push's params, paged. Cell style 4: overdue opportunities, each
 * with its estimated date, success-close and fail-close actions, a row opening its detail. Cell style 10:
 * customers' base amounts, edited in place after 编辑 and sent by 保存. Other styles list the rows' names.
 */
public class MajorObjectFilterListActivity extends BaseActivity {

	/**
	 * Rows asked per page. It is a String because the request takes it so, and showRows parses it
	 * back to decide whether more pages may exist.
	 */
	private static final String PAGE_SIZE = "25";
	private static final int REQ_ACTION = 2;
	/**
	 * Request codes for the two screens started for a result; onActivityResult treats them
	 * differently, as noted there.
	 */
	private static final int REQ_DETAIL = 1;

	private FunInfoVO funInfo;
	private ArrayList<ParamItem> params;
	private String cellStyle;
	private String objectType;
	/**
	 * Every row loaded across pages; the style-4 and style-10 adapters were built on this same
	 * list, so it is only ever mutated, never replaced.
	 */
	private final List<MajorObjectVO> rows = new ArrayList<MajorObjectVO>();
	/**
	 * Each row's name in the same order as rows, backing the plain ArrayAdapter used for the other
	 * cell styles.
	 */
	private final List<String> names = new ArrayList<String>();
	/**
	 * 1-based start line of the next page, where 1 means the next reply replaces the list.
	 * Example: after a first page of 25 rows it becomes 26.
	 */
	private int nextStart = 1;
	/**
	 * Used only in cell style 10: true while amounts are editable and the button saves on its next
	 * press.
	 */
	private boolean editing;

	private WALoadListView listView;
	private TextView emptyView;
	private Button editButton;
	private BaseAdapter adapter;
	private ObjectFilterListProvider provider;

	/**
	 * Bound to the thread that constructs the activity, and shared by both providers. Every reply
	 * first ends the progress display and the refresh animation, whatever its code.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			listView.onRefreshComplete();
			// Only a Map payload is read; the cases below take their values from it by key.
			Map<?, ?> map = msg.obj instanceof Map ? (Map<?, ?>) msg.obj : null;
			switch (msg.what) {
			case ObjectFilterListProvider.LIST:
				showRows((MajorObjectList) map.get("majorlist"));
				break;
			case ObjectFilterListProvider.SAVED:
				toastMsg(R.string.filterlist_saved);
				// Edit mode ends before the reload, so the refreshed rows are drawn read-only.
				setEditing(false);
				reload();
				break;
			case 110: // BODelayProvider.OK
				toastMsg(R.string.filterlist_delayed);
				reload();
				break;
			// These two codes share the flagexception reading; each message of its flag list
			// becomes one line of the toast.
			case 5:
			case 10:
				toast(((ExceptionEncapsulationVO) map.get("flagexception")).getFlagmessageList());
				break;
			// These two codes carry an exception VO whose message list is joined into one toast.
			case 4:
			case 9:
				toast(((ExceptionEncapsulationVO) map.get("exception")).getMessageList());
				break;
			case -10:
				// A network failure only toasts; the rows already shown stay as they were.
				toastMsg(R.string.network_failed_h10b);
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectfilterlist);
		Intent intent = getIntent();
		funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		// An absent funInfo is replaced by an empty one, because the provider calls getParams on
		// it unconditionally.
		if (funInfo == null) {
			funInfo = new FunInfoVO();
		}
		params = (ArrayList<ParamItem>) intent.getSerializableExtra("paramItemList");
		cellStyle = intent.getStringExtra("cellStyle");
		objectType = intent.getStringExtra("objectType");
		String title = intent.getStringExtra("title");
		((TextView) findViewById(R.id.filterlist_title)).setText(title == null ? "" : title);
		emptyView = (TextView) findViewById(R.id.filterlist_empty);
		editButton = (Button) findViewById(R.id.filterlist_edit);
		listView = (WALoadListView) findViewById(R.id.filterlist_list);
		findViewById(R.id.filterlist_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				reload();
			}

			@Override
			public void onDownRefresh() {
				load(String.valueOf(nextStart));
			}
		});
		// The cell style picks the adapter and the row behaviour once, here; later replies only
		// change the shared lists and notify.
		if ("4".equals(cellStyle)) {
			BOFilterListAdapter bo = new BOFilterListAdapter(this, rows);
			bo.setIsVisible(true);
			bo.setmClickListener(new BOFilterListAdapter.onBOFilterClickListener() {
				@Override
				public void onItemClick(View view, String action, int position) {
					// The adapter reports a position into rows, the list it was built on, so the
					// row is taken straight from there.
					onAction(action, rows.get(position));
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// ListView positions count any header rows, so the item is fetched through the
					// parent and checked for type rather than indexed into rows.
					Object row = parent.getItemAtPosition(position);
					if (row instanceof MajorObjectVO) {
						openDetail((MajorObjectVO) row);
					}
				}
			});
			adapter = bo;
		} else if ("10".equals(cellStyle)) {
			CustomerBaseAmountAdapter amounts = new CustomerBaseAmountAdapter(this, rows);
			// Amounts start read-only: the first press of the button enters edit mode and the
			// second saves.
			amounts.setEnableEditText(false);
			adapter = amounts;
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editing) {
						save();
					} else {
						setEditing(true);
					}
				}
			});
		} else {
			// Every other style shows only the row names, one text line each.
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		}
		listView.setAdapter(adapter);
		provider = new ObjectFilterListProvider(this, handler);
		// The first page is requested as soon as the screen is built.
		reload();
	}

	private void reload() {
		// Resetting nextStart to 1 is what makes showRows clear the old rows when this reply
		// arrives.
		nextStart = 1;
		load("1");
	}

	private void load(String startline) {
		showProgress();
		provider.getFilterList(funInfo, params, startline, PAGE_SIZE);
	}

	private void showRows(MajorObjectList list) {
		// A null list or a null row list counts as an empty page, so the list may be cleared and
		// the empty view shown.
		List<MajorObjectVO> page = list == null || list.getMajorObjectVOList() == null
				? new ArrayList<MajorObjectVO>() : list.getMajorObjectVOList();
		// nextStart is still 1 only after reload, because it is advanced after every page.
		if (nextStart == 1) {
			rows.clear();
			names.clear();
		}
		rows.addAll(page);
		for (MajorObjectVO row : page) {
			names.add(row.getName());
		}
		// Example: a first page of 25 gives nextStart 26 and keeps loading on; a following page of
		// 10 gives 35 rows, nextStart 36, and loading stops.
		nextStart = rows.size() + 1;
		// A page shorter than PAGE_SIZE means there are no more rows, so the load-more gesture is
		// switched off.
		listView.setCanLoad(page.size() >= Integer.parseInt(PAGE_SIZE));
		adapter.notifyDataSetChanged();
		// The empty text shows only when no row at all is loaded.
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** "1" a new estimated date, "2" success close, "3" fail close (the opportunity action screen). */
	private void onAction(String action, final MajorObjectVO row) {
		if ("1".equals(action)) {
			// The picker opens on the row's third item read as year-month-day. It falls back to
			// today when that value is missing or does not split into three parts.
			Calendar date = Calendar.getInstance();
			String[] ymd = value(row, 2).split("-");
			if (ymd.length == 3) {
				try {
					// Calendar months are 0-based, hence the -1. Only the first two characters of
					// the day part are read, so a time after the day is ignored.
					date.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2].substring(0, Math.min(2, ymd[2].length()))));
				} catch (NumberFormatException e) {
					// A non-numeric part leaves the picker on today.
					date = Calendar.getInstance();
				}
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					showProgress();
					// The picked date goes to the server as yyyy-MM-dd, with the month shifted
					// back to 1-based. Locale.ROOT keeps the digits ASCII whatever the device
					// locale is.
					new BODelayProvider(MajorObjectFilterListActivity.this, handler).submitDelay(row.getId(),
							String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day));
				}
			}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			// Every action other than "1" falls here, so an unknown code also opens the close
			// screen as a fail close.
			BOAction boAction = new BOAction();
			boAction.setType("2".equals(action) ? "shutSuccess" : "shutFailed");
			boAction.setName(getString("2".equals(action) ? R.string.filterlist_suc_close : R.string.filterlist_fail_close));
			Intent i = new Intent(this, BOActionActivity.class);
			i.putExtra("boaction", boAction);
			i.putExtra("BOid", row.getId());
			// Only a result code of 1 from that screen reloads the list.
			startActivityForResult(i, REQ_ACTION);
		}
	}

	/**
	 * Opens the detail with this screen's funInfo as a one-item list, the fixed detail and
	 * related-list actions, and this list's title and params. On return the list reloads whatever
	 * the result.
	 */
	private void openDetail(MajorObjectVO row) {
		ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
		funinfoList.add(funInfo);
		Intent intent = new Intent(this, BODetailActivity.class);
		intent.putExtra("funinfo", funinfoList);
		intent.putExtra("id", row.getId());
		intent.putExtra("actiontype", new String[] {"getBOObjectDetail", "getBORelateObjectList"});
		intent.putExtra("objectType", objectType);
		intent.putExtra("titleStr", ((TextView) findViewById(R.id.filterlist_title)).getText().toString());
		intent.putExtra("paramItemList", (Serializable) params);
		intent.putExtra("name", row.getName());
		startActivityForResult(intent, REQ_DETAIL);
	}

	private void setEditing(boolean on) {
		editing = on;
		// Precondition: cell style 10, the only style whose adapter this cast accepts and the only
		// one whose button calls this method.
		CustomerBaseAmountAdapter amounts = (CustomerBaseAmountAdapter) adapter;
		amounts.setEnableEditText(on);
		if (!on) {
			// Leaving edit mode also clears the amount fields' focus.
			amounts.setEditTextClearFocus();
		}
		editButton.setText(on ? R.string.filterlist_save : R.string.filterlist_edit);
		adapter.notifyDataSetChanged();
	}

	private void save() {
		// Focus is cleared on the window and on the adapter's fields before the rows are sent. The
		// rows list goes out as is, so the save carries whatever is then in their items.
		if (getCurrentFocus() != null) {
			getCurrentFocus().clearFocus();
		}
		((CustomerBaseAmountAdapter) adapter).setEditTextClearFocus();
		showProgress();
		provider.saveBaseAmount(rows);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so the action screen causes a reload only on result 1, and the
		// detail screen on any result.
		if (requestCode == REQ_ACTION && resultCode == 1 || requestCode == REQ_DETAIL) {
			reload();
		}
	}

	/**
	 * Gives the value of a row's item at the index, or an empty string when the item list is
	 * missing or too short, or the value is null.
	 */
	private static String value(MajorObjectVO row, int index) {
		List<ObjectListItem> items = row.getObjectListItemList();
		return items != null && items.size() > index && items.get(index).getValue() != null ? items.get(index).getValue() : "";
	}

	private void toast(List<String> texts) {
		// Joins the messages with newlines, with none before the first; an empty list toasts an
		// empty text.
		StringBuilder sb = new StringBuilder();
		for (String t : texts) {
			sb.append(sb.length() == 0 ? "" : "\n").append(t);
		}
		toastMsg(sb.toString());
	}
}
