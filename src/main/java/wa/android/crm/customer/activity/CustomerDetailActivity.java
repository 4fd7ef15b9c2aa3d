package wa.android.crm.customer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.crm.action.activity.NewActionDetailActivity;
import wa.android.crm.agentorder.activity.OrderDetailActivity;
import wa.android.crm.commonform.activity.CFDetailActivity;
import wa.android.crm.commonform.data.ChildRowVO;
import wa.android.crm.commonform.data.HeaderVO;
import wa.android.crm.commonform.data.Group;
import wa.android.crm.commonform.data.Item;
import wa.android.crm.commonform.data.ItemVO;
import wa.android.crm.commonform.data.NoMajorList;
import wa.android.crm.commonform.data.NoMajorVO;
import wa.android.crm.commonform.data.RowVO;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.crm.contact.activity.ContactDetailActivity;
import wa.android.crm.customer.adapter.ItemDetailGroup;
import wa.android.crm.customer.dataprovider.CustomerTabsProvider;
import wa.android.crm.lead.activity.LeadDetailActivity;
import wa.android.crm.object.data.EmployeeVO;
import wa.android.crm.object.data.RelateShowItem;
import wa.android.crm.opportunity.activity.BODetailActivity;
import wa.android.crm.receipt.activity.ReceiptDetailActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.viewcf.activity.EquipmentDetailActivity;
import wa.android.libs.viewcf.utils.ViewCFUtil;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.AssistOrderDetailActivity;
import wa.android.yonyoucrm.comment.CommentListFragment;
import wa.android.yonyoucrm.view.TabFragment;

/**
 * The customer screen: a header with the customer's name, type, phone and owner (from the
 * record's detail, which also shows whole on the first tab), its basic info (CustomerDetailDetailActivity) and, for a potential customer,
 * the change to an official one (CustomerTypeListActivity); under it tabs of TabFragment pages:
 * action records, related records by type (ItemDetailGroup), sales orders and assist orders (a
 * preview of 5 rows and "查看更多" when a sixth arrived, then pages of 25), and the comments.
 */
public class CustomerDetailActivity extends CFDetailActivity
		implements ItemDetailGroup.onViewClick, TabFragment.onListItemClickEvent {

	/** Whether the customer may be deleted by the user (the server lists a delete action): also its people. */
	public static boolean delete;

	/** Rows asked for first: a sixth one means more, shown as "查看更多" under five. */
	private static final int PREVIEW_COUNT = 6;
	private static final int PAGE_COUNT = 25;
	private static final int REQUEST_BASIC_INFO = 30;
	private static final int REQUEST_OFFICIAL = 31;
	/** The TabFragment page positions of the tabs; -2 is the record's detail, -1 the comments. */
	private static final int[] TAB_POSITIONS = { -2, 0, 1, 2, 4, -1 };
	private static final int[] TAB_TITLES = { R.string.customer_tab_detail, R.string.customer_tab_action,
			R.string.customer_tab_related, R.string.customer_tab_salesorder, R.string.customer_tab_assist,
			R.string.customer_tab_comment };
	private static final String[] TAB_TYPES = { "", "Action", "Related", "SalesOrder", "AssistOrder", "" };
	private static final int TAB_RELATED = 2;

	private final TabFragment[] tabs = new TabFragment[TAB_TITLES.length];
	private int selectedTab;
	private final List<TextView> tabButtons = new ArrayList<TextView>();
	private Handler tabHandler;
	private CommentListFragment commentFragment;
	private ScrollView commentPage;
	private LinearLayout sendBar;
	private TextView nameText;
	private TextView typeText;
	private TextView phoneText;
	private TextView ownerText;
	/** The rows of each related group, for its "查看更多". */
	private final Map<String, List<NoMajorVO>> groupRows = new HashMap<String, List<NoMajorVO>>();
	/** The last detail reply (its "showformdata"), handed to the basic info screen. */
	private HashMap<String, Object> detailMap;
	private String customerName;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleTabMessage(msg);
			}
		};
		initialViews();
		initialData();
		customerName = tyIdentifyName;
		if (!TextUtils.isEmpty(customerName)) {
			nameText.setText(customerName);
		}
		if (!TextUtils.isEmpty(objectid)) {
			loadTabs();
		}
	}

	@Override
	protected void initialViews() {
		setContentView(R.layout.activity_customer_detail);
		titleText = (TextView) findViewById(R.id.cfd_title);
		backBtn = (android.widget.Button) findViewById(R.id.cfd_back);
		editBtn = (android.widget.Button) findViewById(R.id.cfd_edit);
		detailScroll = (ScrollView) findViewById(R.id.cfd_scroll);
		detailContent = (LinearLayout) findViewById(R.id.cfd_content);
		noDataPanel = findViewById(R.id.cfd_nodata);
		detailView = new wa.android.libs.groupview.WAPanelView(this);
		nameText = (TextView) findViewById(R.id.customer_name);
		typeText = (TextView) findViewById(R.id.customer_type);
		phoneText = (TextView) findViewById(R.id.customer_phone);
		ownerText = (TextView) findViewById(R.id.customer_owner);
		commentPage = (ScrollView) findViewById(R.id.customer_comment_page);
		sendBar = (LinearLayout) findViewById(R.id.comment_send_linearlayout_up);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleEdit();
			}
		});
		findViewById(R.id.customer_basic_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBasicInfo();
			}
		});
		findViewById(R.id.customer_official).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCustomerTypes();
			}
		});
		buildTabs();
	}

	/** The tab strip and one TabFragment per list tab; the comments are built when first shown. */
	private void buildTabs() {
		LinearLayout strip = (LinearLayout) findViewById(R.id.customer_tabs);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_TITLES.length; i++) {
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TAB_TITLES[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
			strip.addView(tab);
			tabButtons.add(tab);
			if (TAB_POSITIONS[i] >= 0) {
				tabs[i] = new TabFragment();
				transaction.add(R.id.customer_tab_container, tabs[i]);
			}
		}
		transaction.commitNow();
		selectTab(0);
	}

	/** Shows one tab's page; the comment send bar only under the comments. */
	private void selectTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] != null) {
				if (i == index) {
					transaction.show(tabs[i]);
				} else {
					transaction.hide(tabs[i]);
				}
			}
		}
		transaction.commitNowAllowingStateLoss();
		for (int i = 0; i < tabButtons.size(); i++) {
			tabButtons.get(i).setSelected(i == index);
			tabButtons.get(i).setTextColor(i == index ? 0xff528fcc : 0xff666666);
		}
		selectedTab = index;
		boolean comments = TAB_POSITIONS[index] == -1;
		findViewById(R.id.customer_tab_container).setVisibility(TAB_POSITIONS[index] >= 0 ? View.VISIBLE : View.GONE);
		detailScroll.setVisibility(TAB_POSITIONS[index] == -2 && showFormData != null ? View.VISIBLE : View.GONE);
		commentPage.setVisibility(comments ? View.VISIBLE : View.GONE);
		sendBar.setVisibility(comments && commentFragment != null && commentFragment.getView() != null
				? View.VISIBLE : View.GONE);
		if (comments && commentFragment == null && !TextUtils.isEmpty(objectid)) {
			buildComments();
		}
	}

	private void buildComments() {
		commentFragment = CommentListFragment.build(this, R.id.customer_comment_container,
				new CommentListFragment.CommentSettingConfig().setRefresh(false).setMore(true)
						.setOutSideScrollView(true).setHasSend(true));
		if (commentFragment != null) {
			List<ParamItem> params = new ArrayList<ParamItem>();
			ParamItem item = new ParamItem();
			item.setId("name");
			item.setValue(customerName);
			params.add(item);
			commentFragment.setName(customerName);
			commentFragment.setParamitemlist(params);
			commentFragment.setBusinessContext(objectid, funInfo);
			commentFragment.setSendViewContainer(sendBar);
		}
	}

	/** Asks for the first page of each list tab and the related groups. */
	private void loadTabs() {
		CustomerTabsProvider provider = new CustomerTabsProvider(this, tabHandler);
		provider.getActionRecords(objectid, funInfo, 1, PREVIEW_COUNT, false);
		provider.getRelatedGroups(objectid, funInfo);
		provider.getSalesOrders(objectid, funInfo, 1, PREVIEW_COUNT, false);
		provider.getAssistOrders(objectid, funInfo, 1, PREVIEW_COUNT, false);
	}

	@SuppressWarnings("unchecked")
	private void handleTabMessage(Message msg) {
		int tab = tabOf(msg.what);
		if (tab >= 0 && tabs[tab].getView() == null) {
			// The page is not on screen yet: its reply waits for it, unless the screen is gone.
			if (!isDestroyed()) {
				tabHandler.sendMessageDelayed(Message.obtain(msg), 50);
			}
			return;
		}
		Map<String, Object> map = (Map<String, Object>) msg.obj;
		switch (msg.what) {
		case CustomerTabsProvider.ACTION_RECORDS:
		case CustomerTabsProvider.SALES_ORDERS:
		case CustomerTabsProvider.ASSIST_ORDERS:
			tabs[tab].setData(TAB_POSITIONS[tab], new HashMap<String, Object>(map), TAB_TYPES[tab], this);
			break;
		case CustomerTabsProvider.RELATED_GROUPS: {
			Object actions = map.get("actiondesclist");
			delete = actions instanceof List && ((List<Object>) actions).contains("delete");
			HashMap<String, Object> nummap = new HashMap<String, Object>();
			for (int i = 0; i < CustomerTabsProvider.GROUP_TYPES.length; i++) {
				nummap.put(CustomerTabsProvider.GROUP_TYPES[i], i);
			}
			tabs[TAB_RELATED].removeMainView();
			for (String type : CustomerTabsProvider.GROUP_TYPES) {
				groupRows.put(type, new ArrayList<NoMajorVO>(((NoMajorList) map.get(type)).getNoMajorList()));
				HashMap<String, Object> arg = new HashMap<String, Object>();
				arg.put("nummap", nummap);
				arg.put(type, map.get(type));
				tabs[TAB_RELATED].setData(1, arg, type, this);
			}
			break;
		}
		case 4:
		case 5:
			toastError(map);
			break;
		case -10:
			toastMsg(R.string.network_error);
			break;
		default:
			break;
		}
	}

	private static int tabOf(int what) {
		switch (what) {
		case CustomerTabsProvider.ACTION_RECORDS:
			return 1;
		case CustomerTabsProvider.RELATED_GROUPS:
			return TAB_RELATED;
		case CustomerTabsProvider.SALES_ORDERS:
			return 3;
		case CustomerTabsProvider.ASSIST_ORDERS:
			return 4;
		default:
			return -1;
		}
	}

	private void toastError(Map<String, Object> map) {
		Object flag = map == null ? null : map.get("flagexception");
		if (flag instanceof ExceptionEncapsulationVO && !((ExceptionEncapsulationVO) flag).getFlagmessageList().isEmpty()) {
			toastMsg(((ExceptionEncapsulationVO) flag).getFlagmessageList().get(0));
		}
		Object ex = map == null ? null : map.get("exception");
		if (ex instanceof ExceptionEncapsulationVO && !((ExceptionEncapsulationVO) ex).getMessageList().isEmpty()) {
			toastMsg(((ExceptionEncapsulationVO) ex).getMessageList().get(0));
		}
	}

	/** Keeps the detail reply for the basic info screen, then shows it as the generic detail does. */
	@SuppressWarnings("unchecked")
	@Override
	protected void handleDetailMessage(Message msg) {
		if ((msg.what == 0 || msg.what == 2) && msg.obj instanceof Map
				&& ((Map<String, Object>) msg.obj).get("showformdata") != null) {
			detailMap = new HashMap<String, Object>();
			detailMap.put("showformdata", ((Map<String, Object>) msg.obj).get("showformdata"));
		}
		super.handleDetailMessage(msg);
	}

	/**
	 * The record's detail fills the header and the detail tab, rendered as the read-only renderer
	 * of wa.android.libs.viewcf does: its rows of the customer's equipment ("客户设备") and
	 * competitor brands ("竞品品牌") open their own detail.
	 */
	@Override
	protected void renderForm(ShowFormDataVO data) {
		ViewCFUtil.createAllBy(this, data, detailContent, null, new ViewCFUtil.ChildOnClickListener() {
			@Override
			public void onChildClick(List<ChildRowVO> childList) {
				showChildRows(childList);
			}
		}, detailView);
		Map<String, String> values = values(data);
		if (!TextUtils.isEmpty(values.get("vname"))) {
			customerName = values.get("vname");
			nameText.setText(customerName);
		}
		typeText.setText(values.get("pk_custtype") == null ? "" : values.get("pk_custtype"));
		phoneText.setText(TextUtils.isEmpty(values.get("vmain_tell")) ? ""
				: getString(R.string.customer_phone_label, values.get("vmain_tell")));
		ownerText.setText(TextUtils.isEmpty(values.get("owner_user_name")) ? ""
				: getString(R.string.customer_owner_label, values.get("owner_user_name")));
		// misoffical "N": a potential customer, which may be made official.
		findViewById(R.id.customer_official).setVisibility("N".equals(data.getMisoffical()) && !isFunl
				? View.VISIBLE : View.GONE);
	}

	/** The header items of the detail by their key (item id): the first value of each. */
	private static Map<String, String> values(ShowFormDataVO data) {
		Map<String, String> values = new HashMap<String, String>();
		if (data == null || data.getHeader() == null) {
			return values;
		}
		for (HeaderVO header : data.getHeader()) {
			if (header == null || header.getListgroup() == null) {
				continue;
			}
			for (Group group : header.getListgroup()) {
				if (group.getRow() == null) {
					continue;
				}
				for (RowVO row : group.getRow()) {
					if (row.getItem() == null) {
						continue;
					}
					for (ItemVO item : row.getItem()) {
						if (item.getId() != null && item.getValue() != null && !item.getValue().isEmpty()) {
							values.put(item.getId(), item.getValue().get(0));
						}
					}
				}
			}
		}
		return values;
	}

	/** The detail shows on its own tab only. */
	@Override
	protected void hideNoDataView() {
		super.hideNoDataView();
		detailScroll.setVisibility(TAB_POSITIONS[selectedTab] == -2 ? View.VISIBLE : View.GONE);
	}

	/** Basic info: the detail already loaded, shown with the customer's own actions. */
	private void openBasicInfo() {
		Intent intent = new Intent();
		intent.putExtra("id", objectid);
		intent.putExtra("funinfo", new ArrayList<FunInfoVO>(listf));
		intent.putExtra("actiontype", new String[] { "getCustomerObjectDetail", "" });
		intent.putExtra("objectType", objectType);
		intent.putExtra("titleStr", titleStr);
		intent.putExtra("name", customerName);
		intent.putExtra("onlylook", isFunl);
		if (detailMap != null) {
			intent.putExtra("cusdetail", detailMap);
		}
		intent.putExtra("isrelateditem", false);
		startBasicInfo(intent);
	}

	/** A potential customer becomes official once a customer type is picked. */
	private void openCustomerTypes() {
		Intent intent = new Intent();
		intent.putExtra("funinfo", new ArrayList<FunInfoVO>(listf));
		intent.putExtra("id", objectid);
		startCustomerTypes(intent);
	}

	private void startBasicInfo(Intent intent) {
		intent.setClass(this, CustomerDetailDetailActivity.class);
		startActivityForResult(intent, REQUEST_BASIC_INFO);
	}

	private void startCustomerTypes(Intent intent) {
		intent.setClass(this, CustomerTypeListActivity.class);
		startActivityForResult(intent, REQUEST_OFFICIAL);
	}

	/**
	 * Basic info hands back the reloaded detail (332 {backdata}); the customer type list that the
	 * customer is official now (1 {objectid, isofficial}), on which the detail reloads.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BASIC_INFO && resultCode == 332 && data != null
				&& data.getSerializableExtra("backdata") instanceof Map) {
			isneedrefresh = true;
			updateUI((Map<String, Object>) data.getSerializableExtra("backdata"));
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** A touch outside the comment send bar closes the keyboard. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (commentFragment != null && commentFragment.getView() != null) {
			commentFragment.hideKeyBoardForBlank(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	// ---- the related groups (ItemDetailGroup) ---------------------------------------------------

	/** "查看更多" of a group: all its rows, each opening its record. */
	@Override
	public void onViewClick(final String type) {
		final List<NoMajorVO> rows = groupRows.get(type);
		if (rows == null) {
			return;
		}
		String[] names = new String[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			names[i] = rowText(rows.get(i));
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onMainViewClickEvent(type, rows.get(which));
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	/** A row's fields, joined. */
	private static String rowText(NoMajorVO vo) {
		StringBuilder sb = new StringBuilder();
		for (Item item : vo.getItemlist()) {
			if (!TextUtils.isEmpty(item.getDisplayvalue())) {
				if (sb.length() > 0) {
					sb.append("  ");
				}
				sb.append(item.getDisplayvalue());
			}
		}
		return sb.toString();
	}

	/** A related row opens its record's detail screen. */
	@Override
	public void onMainViewClickEvent(String type, NoMajorVO vo) {
		if ("Lead".equals(type)) {
			openDetail(LeadDetailActivity.class, "2", vo);
		} else if ("BNSOportunity".equals(type)) {
			openDetail(BODetailActivity.class, "4", vo);
		} else if ("Contact".equals(type)) {
			openDetail(ContactDetailActivity.class, "3", vo);
		} else if ("Receivables".equals(type)) {
			openDetail(ReceiptDetailActivity.class, "8", vo);
		} else if ("CustomerEquipment".equals(type)) {
			openKeptRecord(vo, "CA330018", R.string.customer_equipment_title, type);
		} else if ("CompeteOrder".equals(type)) {
			openKeptRecord(vo, "CA352001", R.string.customer_compete_title, type);
		}
	}

	/** A record kept under the customer (equipment, a competitor) in its own detail, as the detail tab opens it. */
	private void openKeptRecord(NoMajorVO vo, String funcode, int title, String type) {
		ArrayList<ParamItem> params = new ArrayList<ParamItem>();
		params.add(param("orgid", Constants.getOrgId(this)));
		params.add(param("funcode", funcode));
		params.add(param("id", vo.getId()));
		params.add(param("subbnstype", type));
		params.add(param("winid", ""));
		params.add(param("type", type));
		Intent intent = new Intent(this, EquipmentDetailActivity.class);
		intent.putExtra("paramlist", params);
		intent.putExtra("title", getString(title));
		intent.putExtra("type", type);
		startActivity(intent);
	}

	private static ParamItem param(String id, String value) {
		ParamItem item = new ParamItem();
		item.setId(id);
		item.setValue(value);
		return item;
	}

	private void openDetail(Class<?> screen, String type, NoMajorVO vo) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("isFunl", false);
		intent.putExtra("funinfo", new ArrayList<FunInfoVO>(listf));
		intent.putExtra("id", vo.getId());
		intent.putExtra("actiontype", getActionType(type));
		intent.putExtra("objectType", type);
		intent.putExtra("name", vo.getName());
		startActivityForResult(intent, REQUEST_EDIT);
	}

	// ---- the TabFragment pages -----------------------------------------------------------------

	/** A row of the action records, sales orders or assist orders opens its record. */
	@Override
	public void onListItemClick(NoMajorVO item, String type) {
		if ("Action".equals(type)) {
			openDetail(NewActionDetailActivity.class, "5", item);
		} else if ("SalesOrder".equals(type)) {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("funInfo", funInfo);
			startActivityForResult(intent, REQUEST_EDIT);
		} else if ("AssistOrder".equals(type)) {
			openDetail(AssistOrderDetailActivity.class, "9", item);
		}
	}

	@Override
	public void moreActionClick(int i, boolean isAddMore) {
		new CustomerTabsProvider(this, tabHandler).getActionRecords(objectid, funInfo, i, PAGE_COUNT, isAddMore);
	}

	@Override
	public void moreSalesOrderClick(int i, boolean isAddMore) {
		new CustomerTabsProvider(this, tabHandler).getSalesOrders(objectid, funInfo, i, PAGE_COUNT, isAddMore);
	}

	@Override
	public void moreAssitOrderClick(int i, boolean isAddMore) {
		new CustomerTabsProvider(this, tabHandler).getAssistOrders(objectid, funInfo, i, PAGE_COUNT, isAddMore);
	}

	/** The related-object and employee rows are not on these pages (TabFragment builds none). */
	@Override
	public View.OnClickListener addRelatedItemListener(RelateShowItem item) {
		return null;
	}

	@Override
	public void rodButtonCLick(RelateShowItem item) {
	}

	@Override
	public void addEmployee() {
	}

	@Override
	public void delEmployee(EmployeeVO emplyeeVo) {
	}
}
