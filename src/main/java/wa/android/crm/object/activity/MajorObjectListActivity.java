/*
 * Shows a paged, searchable list of one of nine CRM object kinds, picked by the numeric
 * "objectType" extra, and sends row taps to a detail screen, back to a caller as a reference
 * choice, or into batch selection. onCreate reads the intent extras, builds the adapter for that
 * kind and starts an ObjectListProvider request. Each provider reply comes back on the Handler as
 * a Message whose "what" code decides whether to update the list, search schemes, sub-business
 * types, action buttons or an error toast. The keyword (condition), scheme id (queryID), paging
 * start (pageCount) and the mutable paramitemlist together form the query state that every reload
 * sends again. Funnel mode (isFunl) swaps the normal query for a funnel-stage request and skips
 * the action-list lookup.
 */
package wa.android.crm.object.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.action.activity.ActionDetailActivity;
import wa.android.crm.action.activity.NewActionDetailActivity;
import wa.android.crm.action.adapter.ActionListAdapter;
import wa.android.crm.commonform.activity.AddressReferActivity;
import wa.android.crm.commonform.data.AddressListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.data.FilterVO;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.crm.commonform.data.SchemeList;
import wa.android.crm.commonform.data.SchemeVO;
import wa.android.crm.commonform.data.SortVO;
import wa.android.crm.contact.activity.ContactDetailActivity;
import wa.android.crm.contact.adapter.ContactListAdapter;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.customer.adapter.CustomerListAdapter;
import wa.android.crm.customer.adapter.CustomerNewListAdapter;
import wa.android.crm.customerform.activity.CustomerFormDetailActivity;
import wa.android.crm.lead.activity.LeadDetailActivity;
import wa.android.crm.lead.adapter.LeadListAdapter;
import wa.android.crm.object.data.SubBnsTypeListVO;
import wa.android.crm.object.data.SubBnsTypeVO;
import wa.android.crm.object.dataprovider.DuplicateCheckProvider;
import wa.android.crm.object.dataprovider.ObjectListProvider;
import wa.android.crm.object.dataprovider.SubBnsTypeProvider;
import wa.android.crm.object.view.PersonnalScreeningView;
import wa.android.crm.opportunity.activity.BODetailActivity;
import wa.android.crm.opportunity.adapter.OpportunityListAdapter;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.data.BOActionList;
import wa.android.crm.receipt.activity.ReceiptDetailActivity;
import wa.android.crm.receipt.adapter.ReceiptListAdapter;
import wa.android.crm.serviceorder.activity.ServiceOrderDetailActivity;
import wa.android.crm.serviceorder.activity.ServiceOrderNewFormActivity;
import wa.android.crm.serviceorder.adapter.ServiceOrderListAdapter;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.EnumValueVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.AssistOrderDetailActivity;
import wa.android.yonyoucrm.adapter.AssistOrderAdapter;

/**
 * Also receives the inline screening view's callbacks; those rewrite the filter and sort entries
 * in paramitemlist and reload the first page.
 */
public class MajorObjectListActivity extends ObjectListActivity implements
		PersonnalScreeningView.onPersonnalScreeningListener {
	/**
	 * The three region keys are compared against regionType to pick the title of the address
	 * picker opened by updateFilterAddressList.
	 */
	private static final String REGION = "PK_REGION";
	private static final String CITY = "PK_CITY";
	private static final String PROVINCE = "PK_PROVINCE";
	private static final int conditionFilterCount = 4;
	private static final int filterCityHistoryVisitCount = 4;
	private ImageView noDataImg;
	private TextView noDataText;

	/**
	 * 筛选控件
	 */
	protected PersonnalScreeningView mScreeningView;
	/**
	 * 筛选按钮
	 */
	protected Button mScreeningBtn;
	/**
	 * 筛选条件
	 */
	protected SchemeList mSchemeList;
	/**
	 * 是否显示筛选
	 */
	protected boolean mShowScreeningEnable;
	/**
	 * 是否从漏斗进入
	 */
	private boolean isFunl;
	/**
	 * Funnel-stage request arguments, filled by initFunl only when isFunl is true and passed
	 * unchanged to getSFunlBnsOpList on every load.
	 */
	private String stageid;
	private String type;
	private ArrayList<ParamItem> params;
	/**
	 * Set by clickAddBtn for each known object type and used by NewObjectAdd as the action type of
	 * the second template action, which loads init data.
	 */
	private String initActionType;
	protected String objectName;// 新建必传值用于组装对象 与initActionType一一对应
	/**
	 * When true, tapping a row hands the choice back to the caller with result code 3 instead of
	 * opening a detail screen, and the duplicate-check button is hidden.
	 */
	private boolean isReferTo;
	private String referto;
	private String titleStr;
	/**
	 * Last row picked in reference mode; its id and name are copied into the ArchiveVO that is
	 * returned.
	 */
	private MajorObjectVO selectedrefer;
	/**
	 * One backing list shared with whichever adapter initViewByObjectType created, so updateList
	 * and the selection code change it in place and then notify the adapter instead of swapping
	 * lists.
	 */
	protected List<MajorObjectVO> referList = new ArrayList<MajorObjectVO>();// 列表数据
	/**
	 * Scheme entries from the last combined reply; pickScheme indexes into it by the dialog's
	 * position, so it must stay in the order the dialog showed.
	 */
	private List<SchemeVO> schemelist = new ArrayList<SchemeVO>();
	/**
	 * Extra request parameters sent with every list query. It may be null; the screening callbacks
	 * and checkAndSetNewConditionForRequest add, change or remove "filter", "userlist", "sort" and
	 * "newCondition" entries in it.
	 */
	private List<ParamItem> paramitemlist;
	/**
	 * Id of the row to pre-mark as selected in reference mode; it is also sent with the batch
	 * confirmation request.
	 */
	private String pk_value;
	/**
	 * Paging start sent to the provider: 1 for the first page, then raised by 25 on each load-more
	 * (1, 26, 51…). updateList clears referList only when it equals 1.
	 */
	private int pageCount = 1;
	/**
	 * Scheme id for the query: "default" on the first load, "" after a keyword or filter search,
	 * or a shortcut button's tag or the scheme chosen in pickScheme.
	 */
	private String queryID = "";
	private BaseAdapter adapter;
	private String orgid;
	/**
	 * Related-field filters passed only to getCustomerFilter when the list is opened in reference
	 * mode.
	 */
	private ArrayList<RelateFomula> relist;
	/**
	 * Only onTextChanged acts: it shows the clear icon while the search box holds text and hides
	 * it when the box is empty.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			// Reads the search field itself rather than the CharSequence argument; both hold the
			// same text here.
			String str = searchEditText.getText().toString();
			if (str != null && str.length() > 0) {
				staffsearch_delete.setVisibility(View.VISIBLE);
			} else {
				staffsearch_delete.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
		}
	};

	/**
	 * key: 筛选项id，value: 显示筛选值的控件
	 */
	private Map<String, List<View>> storeFilterStateViewMap = null;
	/**
	 * Compared with PROVINCE, CITY and REGION when titling the address picker; any other value
	 * leaves the title empty.
	 */
	private String regionType = ""; // 选择区域类型

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_objectlist);
		// The order below matters: objectType must be read before getObjectNames and
		// initViewByObjectType parse it, funInfo before initView reads its name, and isFunl before
		// initView decides whether to hide the search bar.
		final Intent intent = getIntent();
		isFunl = intent.getBooleanExtra("isFunl", false);
		if (isFunl) {
			initFunl();
		}
		objectType = intent.getStringExtra("objectType");
		funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		paramitemlist = (List<ParamItem>) intent
				.getSerializableExtra("paramItemList");
		titleStr = intent.getStringExtra("title");
		isReferTo = intent.getBooleanExtra("isReferTo", false);
		relist = (ArrayList<RelateFomula>) intent
				.getSerializableExtra("relatefilter");
		orgid = intent.getStringExtra("orgid");
		referto = intent.getStringExtra("referto");
		pk_value = intent.getStringExtra("pk_value");
		// Integer.valueOf on objectType throws NumberFormatException if the extra is missing or
		// not numeric, so that extra is required.
		getObjectNames();
		initView();
		initViewByObjectType();
		// The handler has to exist before initMajorObjListView and the DuplicateCheckProvider
		// below, because every provider is handed this handler to post its reply.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every reply, including errors, first hides the progress indicator.
				hideProgress();
				Map map;
				switch (msg.what) {
				// Code 11 carries only a list page; code 0 carries the list together with schemes,
				// or an address list when one was requested.
				case 11:
					map = (Map) msg.obj;
					updateList(map);
					listViewComplete();
					break;
				case 0:
					map = (Map) msg.obj;
					// An "addresslist" entry means this reply answers an address lookup, so it
					// opens the picker instead of touching the list.
					if (map != null && map.get("addresslist") != null) {
						updateFilterAddressList(map);
						progressDlg.dismiss();
					} else {
						updateList(map);
						storeSchemeList(map);
						// Object type 5 screens through a separate ScreeningActivity button, which
						// is shown only when the scheme list has at least one filter or sort
						// entry; other types use the inline view set up in storeSchemeList.
						if ("5".equals(objectType)) {
							SchemeList schemeList = (SchemeList) map
									.get("schemelist");
							if (mScreeningView != null
									&& schemeList != null
									&& ((schemeList.getFilterlist() != null && schemeList
											.getFilterlist().size() > 0) || (schemeList
											.getSortlist() != null && schemeList
											.getSortlist().size() > 0))) {
								mSchemeList = (SchemeList) map.get("schemelist");
								mScreeningBtn.setVisibility(View.VISIBLE);
							}
						}
						listViewComplete();
					}
					break;
				// Codes 4 and 5 toast only the first message of the exception object, so each
				// expects a non-empty message list.
				case 4:
					map = (Map) msg.obj;

					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map
							.get("exception");
					toastMsg(ex.getMessageList().get(0));
					listViewComplete();
					break;
				case 5:
					map = (Map) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) map
							.get("flagexception");
					toastMsg(exflge.getFlagmessageList().get(0));
					listViewComplete();
					break;
				// Code 145 reports a submitted batch; the list is rebuilt from page 1 so the rows
				// show their new state.
				case 145:
					toastMsg("提交成功");
					initMajorObjListView();
					break;
				// Code 1 is the sub-business type reply requested by clickAddBtn; updateSubType
				// continues the add-object flow from it.
				case 1:
					map = (Map) msg.obj;
					updateSubType(map);
					progressDlg.dismiss();
					break;
				case 20:
					actionsHandler((Map) msg.obj);
					break;
				// Code -10 is the provider's no-data answer: it shows the empty panel and still
				// ends the refresh animation.
				case -10:
					showNoDataView();
					listViewComplete();
					break;
				}
			}

			// Run after each list reply. It ends the pull-refresh animation, rebuilds
			// batch-selection states while selection mode is on, marks the pre-chosen row in
			// reference mode, then refreshes the adapter and scroll position.
			private void listViewComplete() {

				staffListView.onRefreshComplete();
				if (isNewOnItemClickListener) {
					txtCancel.setVisibility(View.VISIBLE);
					txtEnsure.setVisibility(View.VISIBLE);
					totalEnsure.setVisibility(View.GONE);
					if(adapter instanceof CustomerNewListAdapter){
						// Selection states per row: 1 for a styled item valued "D", 2 for "Y" or
						// an empty value. Every item is checked and a later match overwrites an
						// earlier one, so a row with "D" then "Y" ends at 2. Taps then toggle 1
						// and 3; rows in state 2 cannot be picked.
						for(int i=0;i<referList.size();i++){
							MajorObjectVO majorObjectVO =referList.get(i);
						for(int j=0;j<referList.get(i).getObjectListItemList().size();j++){
							ObjectListItem objectListItem = referList.get(i)
									.getObjectListItemList().get(j);
						String isSuspend = objectListItem.getValue();			
							

						if (!TextUtils.isEmpty(isSuspend) && objectListItem.getStyle() != null) {	
							if (!TextUtils.isEmpty(isSuspend)
									&& isSuspend.equals("D")) {
								
								majorObjectVO.isChecked=1;
							} else if (!TextUtils.isEmpty(isSuspend)
									&& isSuspend.equals("Y")) {
								majorObjectVO.isChecked=2;
							}else if (TextUtils.isEmpty(isSuspend) ) {
								majorObjectVO.isChecked=2;
							}	
						} else if( TextUtils.isEmpty(isSuspend)) {
							majorObjectVO.isChecked=2;
						}

					}
						}
						
						adapter.notifyDataSetChanged();
					}
				}
				// pk_value holds the id the caller already chose, so that row comes back marked
				// each time a page loads.
				if (isReferTo && pk_value != null) {
					for (MajorObjectVO vo : referList) {
						if (pk_value.equals(vo.getId())) {
							vo.setIsSelected(true);
						}
					}
				}
				adapter.notifyDataSetChanged();
				// Scrolls to the index equal to pageCount, for example 26 after the first
				// load-more, which is near where the new rows begin.
				staffListView.setSelection(pageCount);
				// If dismissing the dialog throws IllegalArgumentException, the dialog is shown
				// again and the combined list request is sent once more.
				if (progressDlg.isShowing()) {
					try {
						progressDlg.dismiss();
					} catch (IllegalArgumentException e) {
						Log.i("dialog", "the dialogdismiss failed.");
						progressDlg.show();
						ObjectListProvider rvr = new ObjectListProvider(
								MajorObjectListActivity.this, handler,
								objectType, funInfo);
						rvr.getObjectandSchemeList(condition, queryID, false,
								paramitemlist);
					}
				}
			}
		};
		// The first list request goes out only after the handler is set, so its reply can be
		// delivered.
		initMajorObjListView();
		// Outside funnel mode, a second request runs: reference mode asks for customer filter
		// results for the first page, otherwise the action list that drives the add and
		// duplicate-check buttons (handler code 20).
		if (!isFunl) {
			DuplicateCheckProvider duplicateCheck = new DuplicateCheckProvider(
					MajorObjectListActivity.this, handler, objectType, funInfo);
			if (isReferTo) {
				duplicateCheck.getCustomerFilter(orgid, referto, condition, "1",
						relist);
			} else {
				duplicateCheck.getObjectListActionList();
			}
		}
	}

	/**
	 * 初始化漏斗参数
	 */
	private void initFunl() {
		// Reads the funnel arguments from the same launching intent that set isFunl.
		Intent i = getIntent();
		params = (ArrayList<ParamItem>) i.getSerializableExtra("params");
		stageid = i.getStringExtra("stageid");
		type = i.getStringExtra("type");
	}

	/**
	 * 处理返回的操作列表
	 * 
	 * @param obj
	 */
	private void actionsHandler(Map obj) {
		// Goes through the action list and shows a button for each action type found.
		// "duplicatecheck" shows the check button except for object type 9, and "add" shows the
		// add button. "cardScanning" saves the two card-scanning keys from its parameters, and
		// only while the "cardscanflag" preference is still empty; it sets the flag to "Y" so
		// later replies skip this step.
		BOActionList acList = (BOActionList) obj.get("actionList");
		List<BOAction> actionlist = acList.getActionlist();
		try {
			for (BOAction action : actionlist) {
				if (action.getType().equals("duplicatecheck")
						&& !"9".equals(objectType)) {
					findViewById(R.id.tasktitlepanel_duplicateCheckBtn)
							.setVisibility(View.VISIBLE);
				}
				// Checked on every pass after the duplicate-check step, so reference mode keeps
				// that button invisible whatever order the actions arrive in.
				if (isReferTo) {
					this.duplicateCheckButton.setVisibility(View.INVISIBLE);
				}
				if (action.getType().equals("add")) {
					addButton.setVisibility(View.VISIBLE);
				}
				if (action.getType().equals("cardScanning")
						&& PreferencesUtil.readPreference(this, "cardscanflag")
								.equals("")) {
					PreferencesUtil.writePreference(MajorObjectListActivity.this, "cardscanflag", "Y");
					for (ParamItem item : action.getParamitemlist()) {
						if (item.getId().equals("camCardUserAndroid")) {
						
						PreferencesUtil.writePreference(MajorObjectListActivity.this, "camCardUserAndroid",item.getValue());
						} else if (item.getId().equals("camCardKeyAndroid")
								) {
							PreferencesUtil.writePreference(MajorObjectListActivity.this, "camCardKeyAndroid",item.getValue());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		// The base class must run first because it sets up the search box, list view and progress
		// dialog used below.
		super.initView();
		noDataImg = (ImageView) findViewById(R.id.noDataImg);
		noDataText = (TextView) findViewById(R.id.noDataLabel);

		// A funnel list is a fixed result set, so the search box and the right title button are
		// removed.
		if (this.isFunl) {
			findViewById(R.id.staffsearch_editLayout).setVisibility(View.GONE);
			findViewById(R.id.tasktitlepanel_rightBtn).setVisibility(
					View.INVISIBLE);
		}
		mScreeningView = (PersonnalScreeningView) findViewById(R.id.screening);
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtEnsure = (TextView) findViewById(R.id.txtEnsure);
		totalEnsure = (TextView) findViewById(R.id.totalEnsure);
		// The batch-selection entry button appears only for the function whose name matches this
		// fixed label; updateList attaches its click handler.
		if (funInfo.getName().equals("客户")) {
			totalEnsure.setVisibility(View.VISIBLE);
		} else {
			totalEnsure.setVisibility(View.GONE);
		}
		mScreeningView.setOnScreeningListener(this);
		mScreeningView.setEnableHiddenView(true);
		mScreeningView.setConditionDisplay(true);
		mScreeningView.setEnableScreeningPanel(true);
		
		// Only type 5 wires the separate filter button. It does nothing until handler code 0
		// stores mSchemeList, then it starts ScreeningActivity with request code 101.
		if ("5".equals(objectType)) {
			mScreeningBtn = (Button) findViewById(R.id.filter_rightBtn);
			mScreeningBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSchemeList != null) {
						Intent intent = new Intent();
						intent.setClass(MajorObjectListActivity.this,
								ScreeningActivity.class);
						intent.putExtra("funcode", funInfo.getFuncode());
						intent.putExtra("schemelist", mSchemeList);
						intent.putExtra("titlestr", "筛选");
						intent.putExtra("paramitemlist",
								(Serializable) paramitemlist);
						startActivityForResult(intent, 101);
					}
				}
			});
		}
	}

	protected void initViewByObjectType() {
		titleText.setText(titleStr);
		// Maps object types 1–9 to their adapters, all sharing referList. Any other number leaves
		// adapter null. Only types 1 and 9 set their own empty-state image.
		switch (Integer.valueOf(objectType)) {
		case 1:
			adapter = new CustomerNewListAdapter(MajorObjectListActivity.this,
					referList, isReferTo);
			noDataImg.setImageResource(R.drawable.shell_bg_btn_customer_empty);
			break;
		case 2:
			adapter = new LeadListAdapter(MajorObjectListActivity.this,
					referList);
			break;
		case 3:
			adapter = new ContactListAdapter(MajorObjectListActivity.this,
					referList);
			break;
		case 4:
			adapter = new OpportunityListAdapter(MajorObjectListActivity.this,
					referList);
			break;
		case 5:
			adapter = new ActionListAdapter(MajorObjectListActivity.this,
					referList);
			break;
		case 6:
			adapter = new CustomerListAdapter(MajorObjectListActivity.this,
					referList);
			break;
		case 7:
			adapter = new ServiceOrderListAdapter(
					MajorObjectListActivity.this, referList);
			break;
		case 8:
			adapter = new ReceiptListAdapter(MajorObjectListActivity.this,
					referList);
			break;
		case 9:
			adapter = new AssistOrderAdapter(MajorObjectListActivity.this,
					referList);
			noDataImg.setImageResource(R.drawable.shell_bg_btn_apply_empty);
			break;
		}
		noDataText.setText(getString(com.galnovex.utils.R.string.currentNoData));
	}

	/**
	 * 为查详情取得相应的ActionType
	 * 
	 * @return
	 */
	private String[] getObjDetailActionTypeByObjectType() {
		// Returns {detail action, related-list action} for the detail screen. Type 4, for example,
		// gives getBOObjectDetail and getBORelateObjectList, and an unknown type gives {null,
		// null}. getActionType holds the same table but defaults to empty strings.
		String[] objListActionType = { null, null };
		switch (Integer.valueOf(objectType)) {
		case 1:
			objListActionType[0] = "getCustomerObjectDetail";
			objListActionType[1] = "getCustomerRelateObjectList";
			break;
		case 2:
			objListActionType[0] = "getLeadObjectDetail";
			objListActionType[1] = "getLeadRelateObjectList";
			break;
		case 3:
			objListActionType[0] = "getContactorDetail";
			objListActionType[1] = "getContactorROList";
			break;
		case 4:
			objListActionType[0] = "getBOObjectDetail";
			objListActionType[1] = "getBORelateObjectList";
			break;
		case 5:
			objListActionType[0] = "getActionObjectDetail";
			objListActionType[1] = "getActionRelateObjectList";
			break;
		case 6:
			// 客户表单
			objListActionType[0] = "getCFormDetail";
			objListActionType[1] = "getCFormRelateObjectList";
			break;
		case 7:
			// 服务订单
			objListActionType[0] = "getSeviceOrderDetail";
			objListActionType[1] = "getServiceOrderRelateObjectList";
			break;
		case 8:
			objListActionType[0] = "getReceiptObjectDetail";
			objListActionType[1] = "getReceiptRelateObjectList";
			break;
		case 9:
			objListActionType[0] = "getAssistOrderDetail";
			objListActionType[1] = "getAssistOrderRelatedObjectList";
			break;
		}
		return objListActionType;
	}

	protected void initMajorObjListView() {

		// Called on first load and after a batch submit. It re-attaches the adapter, shows
		// progress and resets paging to 1 before asking for the list together with its schemes.
		staffListView.setAdapter(adapter);
		progressDlg.show();
		ObjectListProvider rvr = new ObjectListProvider(
				MajorObjectListActivity.this, handler, objectType, funInfo);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		pageCount = 1;
		if (isFunl) {
			rvr.getSFunlBnsOpList(params, stageid, type, "1");
		} else {
			initHistoryListView();
			// The first normal load uses the "default" scheme with an empty keyword; searches made
			// later clear queryID to "".
			queryID = "default";
			rvr.getObjectandSchemeList("", queryID, paramitemlist);
		}
		// Puts back the normal row-tap handler, which branches on isNewOnItemClickListener.
		staffListView.setOnItemClickListener(originListener);
	}

	/**
	 * True while batch selection is on: set by the totalEnsure button, cleared by cancel or
	 * confirm. listViewComplete and row taps act on it.
	 */
	boolean isNewOnItemClickListener = false;
	boolean isChecked = false;

	private android.widget.AdapterView.OnItemClickListener originListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long id) {

			// In selection mode a tap changes only a CustomerNewListAdapter row: state 1 becomes 3
			// and 3 becomes 1. Rows in state 0 or 2 stay as they are.
			if (isNewOnItemClickListener) {
				if (adapter instanceof CustomerNewListAdapter) {

					// The adapter row id is turned into an int by going through its string form
					// and used as the index into referList.
					MajorObjectVO majorObjectVO = referList.get(Integer.valueOf(id + ""));
					
					
					if (majorObjectVO.isChecked == 1) {
						majorObjectVO.isChecked = 3;
					} else if (majorObjectVO.isChecked == 3) {
						majorObjectVO.isChecked = 1;
					}
					adapter.notifyDataSetChanged();
				}

			} else {
				// The row id, not the view position, is the index into referList here too.
				int position = (int) id;
				// Reference mode is single choice: all other rows are cleared before the tapped
				// row is marked. Tapping a row that is already marked just keeps it selected.
				if (isReferTo) {
					MajorObjectVO majorObjectVO = referList.get(position);
					if (majorObjectVO.getIsSelected()) {
						majorObjectVO.setIsSelected(true);
						selectedrefer = majorObjectVO;
					} else {
						for (MajorObjectVO re : referList) {
							re.setIsSelected(false);
						}
						majorObjectVO.setIsSelected(true);
						selectedrefer = majorObjectVO;
					}
					adapter.notifyDataSetInvalidated();
					// The keyboard is hidden before the activity finishes, so it does not stay
					// over the caller's screen.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							MajorObjectListActivity.this.backButton
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Reusing the launching intent sends the caller's original extras back along
					// with the full chosen object and an id-and-name ArchiveVO.
					Intent intent = MajorObjectListActivity.this.getIntent();
					intent.putExtra("refervalueCustomer", selectedrefer);
					ArchiveVO archiveVO = new ArchiveVO();
					archiveVO.setId(selectedrefer.getId());
					archiveVO.setName(selectedrefer.getName());
					intent.putExtra("refervalue", archiveVO);
					MajorObjectListActivity.this.setResult(3, intent);
					MajorObjectListActivity.this.finish();
				} else {
					// Opens the detail screen for the row. corpName is the first list item's
					// value, so every row must have at least one item.
					ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
					funinfoList.add(funInfo);

					Intent intent = new Intent();
					intent.putExtra("isFunl", isFunl);
					intent.putExtra("funinfo", funinfoList);
					intent.putExtra("id", referList.get(position).getId());
					intent.putExtra("actiontype",
							getObjDetailActionTypeByObjectType());
					intent.putExtra("objectType", objectType);
					intent.putExtra("titleStr", titleStr);
					intent.putExtra("corpName", referList.get(position)
							.getObjectListItemList().get(0).getValue());
					// A failure while reading the name is ignored and the detail screen opens
					// without one.
					try {
						intent.putExtra("name", referList.get(position)
								.getName());
					} catch (Exception e) {
					}

					// Here type 5 opens NewActionDetailActivity; the result-code-2 path in
					// onActivityResult uses getDetailClass, which maps type 5 to
					// ActionDetailActivity.
					switch (Integer.valueOf(objectType)) {
					case 1:
						intent.setClass(MajorObjectListActivity.this,
								CustomerDetailActivity.class);
						break;
					case 2:
						intent.setClass(MajorObjectListActivity.this,
								LeadDetailActivity.class);
						break;
					case 3:
						intent.setClass(MajorObjectListActivity.this,
								ContactDetailActivity.class);
						break;
					case 4:
						intent.setClass(MajorObjectListActivity.this,
								BODetailActivity.class);
						break;
					case 5:
						intent.setClass(MajorObjectListActivity.this,
								NewActionDetailActivity.class);
						break;
					case 6:
						// 客户表单
						intent.setClass(MajorObjectListActivity.this,
								CustomerFormDetailActivity.class);
						break;
					case 7:
						// 服务订单
						intent.setClass(MajorObjectListActivity.this,
								ServiceOrderDetailActivity.class);
						break;
					case 8:
						intent.setClass(MajorObjectListActivity.this,
								ReceiptDetailActivity.class);
						break;
					case 9:
						intent.setClass(MajorObjectListActivity.this,
								AssistOrderDetailActivity.class);
						break;
					}
					startActivityForResult(intent, 1);
				}

			}
		}
	};

	private void initData() {

		// Called from updateList for every non-empty page, so the adapter and the refresh listener
		// are re-attached each time.
		staffListView.setAdapter(adapter);
		staffListView
				.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
					// Pull-down refresh starts again at page 1 with the current keyword, scheme
					// and parameters.
					public void onUpRefresh() {
						ObjectListProvider rvr = new ObjectListProvider(
								MajorObjectListActivity.this, handler,
								objectType, funInfo);
						pageCount = 1;
						if (isFunl) {
							rvr.getSFunlBnsOpList(params, stageid,
									type, "" + 1);
						} else {

							rvr.getObjectList(condition, queryID, ""
									+ pageCount, paramitemlist);
						}

					}

					public void onDownRefresh() {
						// Each load-more moves the start forward by 25, matching updateList, which
						// turns loading off once a reply brings fewer than 25 rows. For example, 1
						// becomes 26 and then 51.
						pageCount += 25;

						ObjectListProvider rvr = new ObjectListProvider(
								MajorObjectListActivity.this, handler,
								objectType, funInfo);
						if (isFunl) {
							rvr.getSFunlBnsOpList(params, stageid,
									type, "" + pageCount);
						} else {
							rvr.getObjectList(condition, queryID, ""
									+ pageCount, paramitemlist);
						}

					}
				});
	}

	private TextView totalEnsure;
	private TextView txtCancel;
	private TextView txtEnsure;

	/** Tapping a history row searches its text; the last row, "all", searches with no keyword. */
	private void initHistoryListView() {
		histryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with three history entries plus the "all" row, the count is 4, so
				// positions 0–2 search their text and position 3 searches with "".
				condition = position < histryListView.getCount() - 1 ? histryListView.getItem(position) : "";
				searchEditText.setText(condition);
				searchOnKeyListener();
			}
		});
	}

	private void storeSchemeList(Map map) {
		// Run for every combined list-and-scheme reply. Besides storing schemes, it reloads search
		// history from historyStrKey and re-binds the search box's focus, click, key and clear
		// handlers.
		initSearchHistory();
		histryListView.initData(historyStrKey);
		initHistoryListView();
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				ctrSearchEdit();
			}
		});

		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ctrSearchEdit();
			}
		});

		searchEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// On key-down of Enter, D-pad down or button X, a search runs only when the box is
				// not empty. The method returns false, so the text field still handles the key
				// itself.
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
							|| (keyCode == KeyEvent.KEYCODE_BUTTON_X)) {
						if (!searchEditText.getText().toString().equals(""))
							searchBtnClick();
					}
					break;
				}
				return false;
			}

		});
		staffsearch_delete = (ImageView) this
				.findViewById(R.id.staffsearch_delete);
		staffsearch_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Shows the pressed image and clears the text; the normal image comes back only
				// when there was text to clear.
				staffsearch_delete
						.setImageResource(R.drawable.search_delete_touch);
				String str = searchEditText.getText().toString();
				int end = str.length();
				if (end > 0) {
					searchEditText.setText("");
					staffsearch_delete.setImageResource(R.drawable.search_delete);
				}
			}
		});
		searchEditText.addTextChangedListener(textWatcher);
		SchemeList schemelisttmp = (SchemeList) map.get("schemelist");
		// Builds one shortcut button per scheme, tagged with the scheme id. Spacing is 8dp turned
		// into pixels by screen density, for example 16px at density 2.0.
		if (schemelisttmp != null) {
			schemelist = schemelisttmp.getSchemeList();
			if (schemelist == null || schemelist.size() <= 0) {
				shutcutLl.setVisibility(View.GONE);
				text_kuaijie.setVisibility(View.GONE);
			} else {
				// Errors while building the shortcut buttons are ignored, so the bar may be left
				// partly filled.
				try {
					shutcutLl.setVisibility(View.VISIBLE);
					shutcutLl.removeAllViews();
					shutcutLl.setmVerticalSpacing((int) (getResources().getDisplayMetrics().density * 8.0f));
					shutcutLl.setmHorizontalSpacing((int) (getResources().getDisplayMetrics().density * 8.0f));
					for (SchemeVO scheme : schemelisttmp.getSchemeList()) {
						View searchBtn = View.inflate(this,
								R.layout.bolist_search_button, null);
						final Button view = (Button) searchBtn;
						view.setText(scheme.getName());
						view.setTag(scheme.getId());
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// A shortcut tap clears filter, sort and user parameters
								// (newCondition set to "N"), resets the screening view, and loads
								// page 1 of that scheme with no keyword.
								checkAndSetNewConditionForRequest(false);
								if (mScreeningView != null) {
									mScreeningView.resetScreeningCondition();
								}
								hiddenHistoryRecord();
								showStaffListview();
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(v.getWindowToken(),
										0);
								showProgress();
								pageCount = 1;
								queryID = v.getTag().toString();
								ObjectListProvider rvr = new ObjectListProvider(
										MajorObjectListActivity.this, handler,
										objectType, funInfo);
								rvr.getObjectList("", v.getTag().toString(), ""
										+ pageCount, paramitemlist);
							}
						});
						shutcutLl.addView(view);
					}
				} catch (Exception e) {
				}
			}
			// Types other than 5 use the inline screening view, shown only when the reply has a
			// sort or filter entry. mShowScreeningEnable records this so ctrSearchEdit and
			// hiddenHistoryRecord can hide and restore it.
			if (!"5".equals(objectType)) {
				List<SortVO> sortlist = schemelisttmp.getSortlist();
				List<FilterVO> filterlist = schemelisttmp.getFilterlist();
				if (mScreeningView != null) {
					if ((sortlist != null && sortlist.size() > 0)
							|| (filterlist != null && filterlist.size() > 0)) {
						mShowScreeningEnable = true;
						mScreeningView.setVisibility(View.VISIBLE);
						mScreeningView
								.initData((SchemeList) map.get("schemelist"));
					} else {
						mShowScreeningEnable = false;
						mScreeningView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Converts dp to pixels with rounding: 10dp at density 1.5 gives 15 + 0.5 = 15.5, which
	 * truncates to 15.
	 */
	private int dip2px(int dpValue) {
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		final float scale = displaysMetrics.density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 检查并设置新条件标识参数
	 * 
	 * @param bIsSet
	 */
	private void checkAndSetNewConditionForRequest(boolean bIsSet) {
		// Keeps at most one "newCondition" parameter. true sets it to "Y", creating the list or
		// the item if needed. false sets an existing item to "N" but never creates one; a null
		// list stays null.
		if (paramitemlist != null) {
			ParamItem paramItem = null;
			for (ParamItem item : paramitemlist) {
				if (item.getId().equals("newCondition")) {
					paramItem = item;
					break;
				}
			}
			if (paramItem == null) {
				if (bIsSet) {
					paramItem = new ParamItem();
					paramItem.setId("newCondition");
					paramItem.setValue("Y");
					paramitemlist.add(paramItem);
				}
			} else {
				paramItem.setValue(bIsSet ? "Y" : "N");
			}
		} else {
			if (bIsSet) {
				paramitemlist = new ArrayList<ParamItem>();
				ParamItem paramItem = new ParamItem();
				paramItem.setId("newCondition");
				paramItem.setValue("Y");
				paramitemlist.add(paramItem);
			}
		}
		// A new filter condition replaces keyword and scheme, so both are cleared; switching to a
		// keyword or scheme instead drops the filter, user and sort entries.
		if (bIsSet) {
			searchEditText.setText("");
			condition = "";
			queryID = "";
		} else {
			// 清空筛选
			resetSortAndFilterCondition();
		}

	}

	@Override
	protected void ctrSearchEdit() {
		// When the search box takes focus (unless the base class reports isKeyUp), the inline
		// screening view is hidden and its menu collapsed; hiddenHistoryRecord shows it again.
		if (!isKeyUp) {
			if (mScreeningView != null && mShowScreeningEnable) {
				mScreeningView.setVisibility(View.INVISIBLE);
				mScreeningView.resetScreeningMenu();
			}
		}
		super.ctrSearchEdit();
	}

	@Override
	protected void searchOnKeyListener() {
		// A keyword search clears filters and the scheme id so the keyword alone picks the rows,
		// then loads page 1.
		super.searchOnKeyListener();
		hiddenHistoryRecord();
		checkAndSetNewConditionForRequest(false);
		if (mScreeningView != null) {
			mScreeningView.resetScreeningCondition();
		}
		progressDlg.show();
		pageCount = 1;
		queryID = "";
		ObjectListProvider rvr = new ObjectListProvider(
				MajorObjectListActivity.this, handler, objectType, funInfo);
		rvr.getObjectList(condition, queryID, "" + pageCount, paramitemlist);
		
	}

	@Override
	protected void hiddenHistoryRecord() {
		// Shows the screening view again only when the last scheme reply had sort or filter
		// options.
		super.hiddenHistoryRecord();
		if (mScreeningView != null && mShowScreeningEnable) {
			mScreeningView.setVisibility(View.VISIBLE);
		}
	}

	private void updateList(Map map) {

		// Merges one reply into referList: page 1 replaces the rows, later pages append. Example:
		// 25 rows at start 1 keep loading on; 10 more at start 26 give 35 rows and turn loading
		// off. An empty reply on page 1 shows the empty panel; an empty later page keeps the rows
		// and stops loading.
		MajorObjectList mlbv = (MajorObjectList) map.get("formlistdata");
		if (mlbv != null && mlbv.getMajorObjectVOList() != null
				&& mlbv.getMajorObjectVOList().size() != 0) {

			initData();
			List<MajorObjectVO> wlist = mlbv.getMajorObjectVOList();
			if (pageCount == 1) {
				referList.clear();
			}
			referList.addAll(wlist);

			if (wlist.size() < 25) {
				staffListView.setCanLoad(false);
			} else
				staffListView.setCanLoad(true);

			if (staffListView.getVisibility() != View.VISIBLE) {
				staffListView.setVisibility(View.VISIBLE);
				noDataPanel.setVisibility(View.GONE);
			}
		} else {
			if (pageCount == 1) {
				referList.clear();
				showNoDataView();
			} else if (referList.size() == 0) {
				showNoDataView();
			} else
				staffListView.setCanLoad(false);
		}

		// A parameter map that has a "paramid" key and any value equal to "totalnum" carries the
		// total count. Its handling also wires the three batch-selection buttons. Only the first
		// such map is used.
		List<Map<String, Object>> paramItemList = mlbv != null ? mlbv.getParamItemList() : null;
		if (paramItemList != null) {

			for (Map<String, Object> paramItem : paramItemList) {
				if (paramItem.containsKey("paramid")
						&& paramItem.containsValue("totalnum")) {
					mTotalDataNum.setVisibility(View.VISIBLE);

					// Turns selection mode on and gives each row its state as in listViewComplete:
					// 1 pickable, 2 not pickable.
					totalEnsure.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							isNewOnItemClickListener = true;
							txtCancel.setVisibility(View.VISIBLE);
							txtEnsure.setVisibility(View.VISIBLE);
							totalEnsure.setVisibility(View.GONE);
							if (adapter instanceof CustomerNewListAdapter) {

								for (int i = 0; i < referList.size(); i++) {
									MajorObjectVO majorObjectVO = referList
											.get(i);
									for (int j = 0; j < referList.get(i)
											.getObjectListItemList().size(); j++) {
										ObjectListItem objectListItem = referList
												.get(i)
												.getObjectListItemList().get(j);
										String isSuspend = objectListItem
												.getValue();

										if (!TextUtils.isEmpty(isSuspend)
												&& objectListItem.getStyle() != null) {
											if (!TextUtils.isEmpty(isSuspend)
													&& isSuspend
															.equals("D")) {

												majorObjectVO.isChecked = 1;
											} else if (!TextUtils
													.isEmpty(isSuspend)
													&& isSuspend.equals("Y")) {
												majorObjectVO.isChecked = 2;
											} else if (TextUtils
													.isEmpty(isSuspend)) {
												majorObjectVO.isChecked = 2;
											}
										} else if (TextUtils.isEmpty(isSuspend)) {
											majorObjectVO.isChecked = 2;
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					});

					// Leaves selection mode and sets every row's state to 0, dropping any picks
					// without sending them.
					txtCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							isNewOnItemClickListener = false;
							txtCancel.setVisibility(View.GONE);
							txtEnsure.setVisibility(View.GONE);
							totalEnsure.setVisibility(View.VISIBLE);
							if (adapter instanceof CustomerNewListAdapter) {

								for (int i = 0; i < referList.size(); i++) {
									MajorObjectVO majorObjectVO = referList
											.get(i);
									for (int j = 0; j < referList.get(i)
											.getObjectListItemList().size(); j++) {
										ObjectListItem objectListItem = referList
												.get(i)
												.getObjectListItemList().get(j);
										String isSuspend = objectListItem
												.getValue();

										if (!TextUtils.isEmpty(isSuspend)
												&& objectListItem.getStyle() != null) {
											if (!TextUtils.isEmpty(isSuspend)
													&& isSuspend
															.equals("D")) {

												majorObjectVO.isChecked = 0;
											} else if (!TextUtils
													.isEmpty(isSuspend)
													&& isSuspend.equals("Y")) {
												majorObjectVO.isChecked = 0;
											}
										} else if (TextUtils.isEmpty(isSuspend)) {
											majorObjectVO.isChecked = 0;
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					});

					// Confirms the picks and leaves selection mode.
					txtEnsure.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							isNewOnItemClickListener = false;
							txtCancel.setVisibility(View.GONE);
							txtEnsure.setVisibility(View.GONE);
							totalEnsure.setVisibility(View.VISIBLE);
							String ids ="";
							SavedLoginConfig config = SavedLoginConfig
									.getInstance(MajorObjectListActivity.this);
							
							if (adapter instanceof CustomerNewListAdapter) {

								for (int i = 0; i < referList.size(); i++) {
									MajorObjectVO majorObjectVO = referList
											.get(i);
									// Ids are collected before the states are reset below, because
									// the reset overwrites state 3. Picks "a" and "b" give "a,b,"
									// with a comma at the end.
									if (majorObjectVO.isChecked  == 3) {
										 ids +=  majorObjectVO.getId()+",";
									}
									for (int j = 0; j < referList.get(i)
											.getObjectListItemList().size(); j++) {
										ObjectListItem objectListItem = referList
												.get(i)
												.getObjectListItemList().get(j);
										String isSuspend = objectListItem
												.getValue();

										if (!TextUtils.isEmpty(isSuspend)
												&& objectListItem.getStyle() != null) {
											if (!TextUtils.isEmpty(isSuspend)
													&& isSuspend
															.equals("D")) {

												majorObjectVO.isChecked = 0;
											} else if (!TextUtils.isEmpty(isSuspend)
													&& isSuspend.equals("Y")) {
												majorObjectVO.isChecked = 0;
											}
										} else if (TextUtils.isEmpty(isSuspend)) {
											majorObjectVO.isChecked = 0;
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
							
							// Sends {"ids": "..."} as the single payload item, with the user id in
							// two arguments and pk_value. It is sent even when nothing was picked
							// and ids is "".
							Map<String, String> map = new HashMap<String, String>();
							map.put("ids", ids);
							JSONObject obj = new JSONObject(map);
							ArrayList<JSONObject> paramList = new ArrayList<JSONObject>();// 待提交数据
							paramList.add(obj);
							ObjectListProvider objectListProvider = new ObjectListProvider(
									MajorObjectListActivity.this, handler,
									objectType, funInfo);
							objectListProvider.batchConfirmTYCInfo("",
									config.getUserId() , config.getUserId(),pk_value, paramList);
						}
					});

					// An empty "paramvalue" shows a count of 0; any other value is shown as given.
					String num = "0";
					if (!"".equals(paramItem.get("paramvalue"))) {
						num = (String) paramItem.get("paramvalue");
					}
					mTotalNum.setText(String.format("共%s条", num));

					return;
				}
			}
		}

	}

	private void updateSubType(Map map) {
		// Uses a single sub-business type directly and offers a choice dialog when there are
		// several. With none, type 5 goes on with an empty subtype and other types show a toast
		// instead of opening a form.
		SubBnsTypeListVO mlbv = (SubBnsTypeListVO) map.get("subbnstypelist");
		if (mlbv != null && mlbv.getList() != null && mlbv.getList().size() > 0) {
			final List<SubBnsTypeVO> list = mlbv.getList();
			int size = list.size();
			if (size == 1) {

				String subbnstype = list.get(0).getId();
				funInfo.setSubbnstype(subbnstype);
				addObject();

			} else {
				String[] arr = new String[size];
				for (int i = 0; i < size; i++) {
					arr[i] = list.get(i).getName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.pub_obj_subbnstype);
				builder.setItems(arr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String subbnstype = list.get(which).getId();
						funInfo.setSubbnstype(subbnstype);
						addObject();
					}
				});
				builder.setNegativeButton(getString(com.galnovex.utils.R.string.cancel), null)
						.show();
			}
		} else {
			if ("5".equals(objectType)) {
				funInfo.setSubbnstype("");
				addObject();
			} else {
				toastMsg(getResources().getString(R.string.getNoBusinessType));
			}
		}
	}

	@Override
	protected void clickAddBtn() {

		// Sets the object name and init action for the type. Type 6 goes straight to addObject
		// with an empty subtype; other types first fetch subtypes, and the reply reaches
		// updateSubType through handler code 1.
		switch (Integer.valueOf(objectType)) {
		case 1:
			objectName = "Customer";
			initActionType = "getCustomerObjectInitData";
			break;
		case 2:
			objectName = "Lead";
			initActionType = "getLeadObjectInitData";
			break;
		case 3:
			objectName = "Contact";
			initActionType = "getContactorOInit";
			break;
		case 4:
			objectName = "Bnsopportunity";
			initActionType = "getBOObjectInitData";
			break;
		case 5:
			objectName = "Action";
			initActionType = "getActionObjectInitData";
			break;
		case 6:
			// 客户表单
			objectName = "CForm";
			initActionType = "getCFormInitData";
			break;
		case 7:
			// 服务订单
			objectName = "ServiceOrder";
			initActionType = "getSeviceOrderInitData";
			break;
		case 8:
			objectName = "ReceiptOrder";
			initActionType = "getReceiptObjectInitData";
			break;
		case 9:
			objectName = "AssistOrder";
			initActionType = "getAssistOrderObjectInitData";
			break;
		}
		if (Integer.valueOf(objectType).intValue() == 6) {

			funInfo.setSubbnstype("");
			addObject();

		} else {
			progressDlg.show();
			SubBnsTypeProvider subProvider = new SubBnsTypeProvider(
					MajorObjectListActivity.this, handler);
			subProvider.getSubBnsType(funInfo.getOrgid(), funInfo.getFuncode(),
					funInfo.getBnstype(), funInfo.getWinid(), objectName);
		}

	}

	public void getObjectNames() {
		// Only types 1–3 get a name at start-up, for the duplicate-check screen; other types have
		// none until clickAddBtn sets it.
		switch (Integer.valueOf(objectType)) {
		case 1:
			objectName = "Customer";
			break;
		case 2:
			objectName = "Lead";
			break;
		case 3:
			objectName = "Contact";
			break;
		}
	}

	@Override
	protected void clickDuplicateCheckButton() {
		Intent intent = new Intent();
		intent.putExtra("funInfo", funInfo);
		intent.putExtra("objectName", objectName);
		intent.setClass(MajorObjectListActivity.this,
				DuplicateCheckActivity.class);
		startActivity(intent);
	}
	
	
	
	// 检查缓存中是否有当前对象的暂存数据
	private void addObject() {
		
		// Draft data is looked up under the new-form activity's key. A draft matches when its key
		// equals objectType_funcode_bnstype_subbnstype, with null parts as "". For example, type
		// "1", funcode "F01", no bnstype and subtype "S" give "1_F01__S".
		List<DataItem> list = (List<DataItem>) LocalStorageUtil.getDataFromCache(MajorObjectListActivity.this)
				.get("wa.android.crm.customer.activity.CustomerNewFormActivity");
		if (list == null){
			list = new ArrayList<DataItem>();
		}
			for (final DataItem d : list) {
			String key = d.getItemKey();
			String curKey = new StringBuilder(objectType).append("_")
					.append(funInfo.getFuncode()).append("_")
					.append(funInfo.getBnstype() == null ? "" : funInfo.getBnstype()).append("_")
					.append(funInfo.getSubbnstype() == null ? "" : funInfo.getSubbnstype()).toString();
			if (key.equals(curKey)){
				// The negative button, labelled as confirm, resumes the matching draft through
				// LocalStorageUtil.sendData; the positive button, labelled as cancel, starts an
				// empty form. Only the first matching draft is offered.
				new AlertDialog.Builder(MajorObjectListActivity.this)
						.setTitle("提示").setMessage("有暂存数据，是否继续?")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LocalStorageUtil.sendData(MajorObjectListActivity.this,d);
							}
							
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								NewObjectAdd();
							}
						})
						
						.show();
						
						return;
			}
				
		}
		
		NewObjectAdd();
		
	}
	private void NewObjectAdd() {
		// Builds a template with two actions, a template fetch (a separate type for assist orders)
		// and the init-data action from clickAddBtn. It also sets templateType "1" on the shared
		// funInfo, which later requests send as well.
		TemplateComponentVO templatevo = new TemplateComponentVO();
		TemplateActionVO ta = new TemplateActionVO();
		if ("9".equals(objectType)) {
			ta.setActionType("getAssistOrderTemplate");
		} else {
			ta.setActionType("getTemplate");

		}
		ta.setObjecttype(objectName);
		ta.setFunInfo(funInfo);

		funInfo.setTemplateType("1");
		templatevo.addAction(ta);
		TemplateActionVO ia = new TemplateActionVO();
		ia.setFunInfo(funInfo);
		ia.setId("");//新增不需要id
		ia.setActionType(initActionType);
		templatevo.addAction(ia);
		

		Intent intent = new Intent();
		ArrayList<FunInfoVO> funlistf = new ArrayList<FunInfoVO>();
		funlistf.add(funInfo);
		SavedLoginConfig config = SavedLoginConfig
				.getInstance(MajorObjectListActivity.this);
		intent.putExtra("templatevo", templatevo);
		intent.putExtra("titleStr", titleStr);
		intent.putExtra("isedit", false);
		intent.putExtra("objectType", objectType);
		intent.putExtra("objectid", "");
		intent.putExtra("usrid", config.getUserId());
		intent.putExtra("groupid", "");
		intent.putExtra("tycCustomerType", "likeinfo");
		intent.putExtra("objectType", objectType);
		// The detail action pair goes along so the form can open the object's detail after saving.
		intent.putExtra("actiontype", getActionType(objectType));
		intent.putExtra("funinfo", funlistf);

		// Service orders use their own form; every other type uses CustomerNewFormActivity. Both
		// start with request code 8.
		if (objectName.equals("ServiceOrder")) {
			intent.setClass(MajorObjectListActivity.this,
					ServiceOrderNewFormActivity.class); // 服务订单

		} else {
			intent.setClass(MajorObjectListActivity.this,
					CustomerNewFormActivity.class);
		}
		startActivityForResult(intent, 8);	
	}

	protected String[] getActionType(String objectType) {
		// Same table as getObjDetailActionTypeByObjectType, but it takes the type as an argument
		// and returns empty strings, not nulls, for an unknown type.
		String[] objListActionType = { "", "" };
		switch (Integer.valueOf(objectType)) {
		case 1:
			objListActionType[0] = "getCustomerObjectDetail";
			objListActionType[1] = "getCustomerRelateObjectList";
			break;
		case 2:
			objListActionType[0] = "getLeadObjectDetail";
			objListActionType[1] = "getLeadRelateObjectList";
			break;
		case 3:
			objListActionType[0] = "getContactorDetail";
			objListActionType[1] = "getContactorROList";
			break;
		case 4:
			objListActionType[0] = "getBOObjectDetail";
			objListActionType[1] = "getBORelateObjectList";
			break;
		case 5:
			objListActionType[0] = "getActionObjectDetail";
			objListActionType[1] = "getActionRelateObjectList";
			break;
		case 6:
			// 客户表单
			objListActionType[0] = "getCFormDetail";
			objListActionType[1] = "getCFormRelateObjectList";
			break;
		case 7:
			// 服务订单
			objListActionType[0] = "getSeviceOrderDetail";
			objListActionType[1] = "getServiceOrderRelateObjectList";
			break;
		case 8:
			objListActionType[0] = "getReceiptObjectDetail";
			objListActionType[1] = "getReceiptRelateObjectList";
			break;
		case 9:
			objListActionType[0] = "getAssistOrderDetail";
			objListActionType[1] = "getAssistOrderRelatedObjectList";
			break;
		}
		return objListActionType;
	}

	@Override
	protected void pickScheme() {
		// Picking a scheme keeps the current keyword, replaces queryID, updates the scheme label
		// and reloads from page 1. With no schemes, a toast is shown instead.
		if (schemelist != null && schemelist.size() > 0) {
			List<String> strList = new ArrayList<String>();
			for (SchemeVO schemeVO : schemelist) {
				strList.add(schemeVO.getName());
			}
			String strArray[] = new String[strList.size()];
			strList.toArray(strArray);

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.pickScheme))
					.setItems(strArray, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							queryID = schemelist.get(which).getId();
							schemeShowText
									.setText(schemelist.get(which).getName());
							progressDlg.show();
							pageCount = 1;

							ObjectListProvider rvr = new ObjectListProvider(
									MajorObjectListActivity.this, handler,
									objectType, funInfo);
							rvr.getObjectList(condition, queryID, ""
									+ pageCount, paramitemlist);
						}
					}).setNegativeButton(getString(com.galnovex.utils.R.string.cancel), null)
					.show();
		} else
			toastMsg(getString(R.string.noSearchSuggestion));
	}

	@Override
	protected void switchSearchMode(String type) {
		// Resets keyword, scheme id and paging.
		queryID = "";
		condition = "";
		pageCount = 1;
		if (type.equals("1")) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat finishes the activity. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			finish();
			return false;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode, and assumes data is not null for the codes
		// handled.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// Result 1 reloads the list and schemes, except when the result carries the entrance
			// tag set by updateFilterAddressList.
			String entrance = data.getStringExtra("entrance");
			
			if (entrance == null
					|| !entrance.equals("majorObjectList_filterAddress")) {
				pageCount = 1;

				progressDlg.show();
				ObjectListProvider rvr = new ObjectListProvider(
						MajorObjectListActivity.this, handler, objectType,
						funInfo);
				rvr.getObjectandSchemeList(condition, queryID, false,
						paramitemlist);
			}

			break;
		case 2:
			// Result 2 opens the detail screen for the returned id, using the class from
			// getDetailClass and request code 8, and reloads this list at the same time.
			isFunl = data.getBooleanExtra("isFunl", false);
			String objectid = data.getStringExtra("id");
			String[] actionType = data.getStringArrayExtra("actiontype");

			ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
			funinfoList.add(funInfo);

			Intent intent = new Intent();
			intent.putExtra("titleStr", titleStr);
			intent.putExtra("funinfo", funinfoList);
			intent.putExtra("id", objectid);
			intent.putExtra("actiontype", actionType);
			intent.putExtra("objectType", objectType);
			Class clz = getDetailClass(this.objectType);
			intent.setClass(MajorObjectListActivity.this, clz);
			startActivityForResult(intent, 8);

			progressDlg.show();
			ObjectListProvider rvr1 = new ObjectListProvider(
					MajorObjectListActivity.this, handler, objectType, funInfo);
			rvr1.getObjectandSchemeList(condition, queryID, false, paramitemlist);
			break;
		case 3:
			// 筛选多选返回
			@SuppressWarnings("unchecked")
			List<EnumValueVO> backedData = (List<EnumValueVO>) data
					.getSerializableExtra("backeddata");
			// Result 3 carries a multi-select enum filter. One value shows its text in dark colour
			// and stores it at tag key 2. No value clears key 2 and shows a grey prompt built from
			// the label at key 3. More than one value changes nothing.
			String id = data.getStringExtra("filterEnumId");

			TextView contentView = (TextView) storeFilterStateViewMap.get(id)
					.get(0);
			if (backedData.size() == 1) {
				EnumValueVO enumValue = backedData.get(0);
				contentView.setTextColor(Color.parseColor("#333333"));
				@SuppressWarnings("unchecked")
				SparseArray<Object> tags = (SparseArray<Object>) contentView
						.getTag();
				tags.put(2, enumValue.getValue());
				contentView.setText(enumValue.getText());
			} else if (backedData.size() == 0) {
				contentView.setTextColor(Color.parseColor("#999999"));
				@SuppressWarnings("unchecked")
				SparseArray<Object> tags = (SparseArray<Object>) contentView
						.getTag();
				tags.put(2, null);
				contentView.setText("请选择" + tags.get(3));
			}
			break;
		case 110:
			// Result 110 comes from ScreeningActivity. Old entries of the returned category are
			// dropped first ("filter" also drops "userlist"); then new items overwrite entries
			// with the same id or are appended, and page 1 is loaded with newCondition "Y".
			String screeningType = data.getStringExtra("screeningtype");
			List<ParamItem> aParamItemList = (List<ParamItem>) data
					.getSerializableExtra("paramitemlist");
			if (paramitemlist != null) {
				List<ParamItem> tempParams = new ArrayList<ParamItem>();
				for (ParamItem item : paramitemlist) {
					if (("filter".equals(item.getId()) || "userlist".equals(item
							.getId())) && "filter".equals(screeningType)) {
						tempParams.add(item);
					} else if ("sort".equals(item.getId())
							&& "sort".equals(screeningType)) {
						tempParams.add(item);
					}
				}

				// Items are removed in a second loop, since removing inside the for-each would
				// throw ConcurrentModificationException.
				for (ParamItem item : tempParams) {
					paramitemlist.remove(item);
				}
			}
			if (aParamItemList != null) {
				for (ParamItem item : aParamItemList) {
					ParamItem oldItem = getSortAndFilterConditionItem(item
							.getId());
					if (oldItem != null) {
						oldItem.setValue(item.getValue());
					} else {
						if (paramitemlist == null) {
							paramitemlist = new ArrayList<ParamItem>();
						}
						paramitemlist.add(item);
					}
				}
			}
			progressDlg.show();
			checkAndSetNewConditionForRequest(true);
			pageCount = 1;
			ObjectListProvider rvr = new ObjectListProvider(
					MajorObjectListActivity.this, handler, objectType, funInfo);
			rvr.getObjectList(condition, queryID, "" + pageCount, paramitemlist);
			break;
		case 111:
			// Result 111 with the reset flag removes filter and user entries but keeps sort and
			// does not reload.
			boolean isResetFilter = data.getBooleanExtra("isresetfilter", false);
			if (isResetFilter) {
				if (paramitemlist != null) {
					List<ParamItem> tempParams = new ArrayList<ParamItem>();
					for (ParamItem item : paramitemlist) {
						if ("filter".equals(item.getId())
								|| "userlist".equals(item.getId())) {
							tempParams.add(item);

						}
					}

					for (ParamItem item : tempParams) {
						paramitemlist.remove(item);
					}
				}
			}
			break;
		}
		// The inline screening view sees every result too, whichever case above ran.
		if (mScreeningView != null) {
			mScreeningView.onActivityResult(requestCode, resultCode, data);
		}
	}

	private Class getDetailClass(String objectType) {
		// Returns null for an object type outside 1–9.
		Class objListActionType = null;
		switch (Integer.valueOf(objectType)) {
		case 1:
			objListActionType = CustomerDetailActivity.class;
			break;
		case 2:
			objListActionType = LeadDetailActivity.class;
			break;
		case 3:
			objListActionType = ContactDetailActivity.class;
			break;
		case 4:
			objListActionType = BODetailActivity.class;
			break;
		case 5:
			objListActionType = ActionDetailActivity.class;
			break;
		case 6:
			// 客户表单
			objListActionType = CustomerFormDetailActivity.class;
			break;
		case 7:
			// 服务订单
			objListActionType = ServiceOrderDetailActivity.class;
			break;
		case 8:
			objListActionType = ReceiptDetailActivity.class;
			break;
		case 9:
			objListActionType = AssistOrderDetailActivity.class;
			break;
		}
		return objListActionType;
	}

	private void updateFilterAddressList(Map map) {
		AddressListVO addresslist = (AddressListVO) map.get("addresslist");
		Intent intent = new Intent();
		intent.setClass(MajorObjectListActivity.this, AddressReferActivity.class);
		// The address list goes through the shared global store rather than the intent, and the
		// entrance tag lets result code 1 skip its reload. The picker uses request code 4.
		putGlobalVariable("addresslist", addresslist);
		String titlename = "";
		if (regionType.equals(PROVINCE)) {
			titlename = "省份";
		} else if (regionType.equals(CITY)) {
			titlename = "城市";
		} else if (regionType.equals(REGION)) {
			titlename = "区县";
		}
		intent.putExtra("titlename", titlename);
		intent.putExtra("entrance",
				new StringBuilder("majorObjectList_").append("filterAddress")
						.toString());
		startActivityForResult(intent, 4);
	}

	/**
	 * Returns the first parameter with this id, or null for a null or empty id, a null list or no
	 * match.
	 */
	public ParamItem getSortAndFilterConditionItem(String paramId) {
		if (paramId != null && !"".equals(paramId)) {
			if (paramitemlist != null) {
				for (ParamItem item : paramitemlist) {
					if (paramId.equals(item.getId())) {
						return item;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Clears filter, user and sort entries, collecting them first so the list is not changed while
	 * it is being looped over.
	 */
	public void resetSortAndFilterCondition() {
		if (paramitemlist != null) {
			List<ParamItem> tempParams = new ArrayList<ParamItem>();
			for (ParamItem item : paramitemlist) {
				if (("filter".equals(item.getId())
						|| "userlist".equals(item.getId()) || "sort"
							.equals(item.getId()))) {
					tempParams.add(item);
				}
			}

			for (ParamItem item : tempParams) {
				paramitemlist.remove(item);
			}
		}
	}

	@Override
	public void onResetFilterListener() {
		// Resets only filter and user entries; sort stays and nothing reloads until the next
		// query.
		if (paramitemlist != null) {
			List<ParamItem> tempParams = new ArrayList<ParamItem>();
			for (ParamItem item : paramitemlist) {
				if (("filter".equals(item.getId()) || "userlist".equals(item
						.getId()))) {
					tempParams.add(item);
				}
			}
			for (ParamItem item : tempParams) {
				paramitemlist.remove(item);
			}
		}
	}

	@Override
	public void onSortAndFilterListener(String conditionState,
			List<ParamItem> aParamItemList) {
		// Same merge as result code 110. For conditionState "sort", only the old sort entry is
		// replaced and filters stay; newCondition "Y" then clears keyword and scheme before page 1
		// loads.
		if (paramitemlist != null) {
			List<ParamItem> tempParams = new ArrayList<ParamItem>();
			for (ParamItem item : paramitemlist) {
				if (("filter".equals(item.getId()) || "userlist".equals(item
						.getId())) && "filter".equals(conditionState)) {
					tempParams.add(item);
				} else if ("sort".equals(item.getId())
						&& "sort".equals(conditionState)) {
					tempParams.add(item);
				}
			}
			for (ParamItem item : tempParams) {
				paramitemlist.remove(item);
			}
		}
		if (aParamItemList != null) {
			for (ParamItem item : aParamItemList) {
				ParamItem oldItem = getSortAndFilterConditionItem(item.getId());
				if (oldItem != null) {
					oldItem.setValue(item.getValue());
				} else {
					if (paramitemlist == null) {
						paramitemlist = new ArrayList<ParamItem>();
					}
					paramitemlist.add(item);
				}
			}
		}
		progressDlg.show();
		checkAndSetNewConditionForRequest(true);
		pageCount = 1;
		ObjectListProvider rvr = new ObjectListProvider(
				MajorObjectListActivity.this, handler, objectType, funInfo);
		rvr.getObjectList(condition, queryID, "" + pageCount, paramitemlist);
	}

}
