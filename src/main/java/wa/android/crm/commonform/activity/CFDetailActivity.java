/*
 * Shows one record read-only. initialViews finds the views, then initialData reads the launch
 * extras and asks CFDetailProvider for the record, passing the current handler, whose default
 * routes replies to handleDetailMessage. updateUI keeps the latest form data and related objects
 * in fields, redraws the form into detailView with the related group below it, and switches
 * between the detail and the no-data panel. handleEdit opens the edit form. A result of 1 from any
 * form opened here reloads the record and sets isneedrefresh, which onBackPressed turns into
 * result 1 for the caller. initialViews must run before initialData; otherwise the title and
 * panels are null and are silently skipped.
 */
package wa.android.crm.commonform.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.dialog.LoadingDialog;
import wa.android.crm.commonform.data.CFAttachListVO;
import wa.android.crm.commonform.data.ChildRowVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.data.ROListDataVO;
import wa.android.crm.object.data.RelateShowItem;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.view.NameValueView;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;

/**
 * The generic read-only detail screen of a record: loads the record's form data and related
 * objects through CFDetailProvider, renders them with ViewCFUtil, and offers back and edit.
 * Subclasses set their own handler after super.onCreate and then call initialViews() and
 * initialData().
 */
public class CFDetailActivity extends V631BaseActivity {

	/** Request code of the edit form opened by handleEdit. */
	protected static final int REQUEST_EDIT = 10;

	/**
	 * Each request is given the handler held at the time of the call, so a subclass must replace
	 * this before initialData for its replies to reach its own handler.
	 */
	protected Handler handler;
	protected LoadingDialog progressDlg;

	protected String objectid;
	protected String objectType;
	/** The object's name on the server, e.g. "Customer"; used by the edit form. */
	protected String objectTypeStr;
	/**
	 * Two entries: [0] is the detail action and [1] is the related-list action, which is "" when
	 * there is none.
	 */
	protected String[] actionType;
	/**
	 * The functions sent with every detail request. funInfo is its first entry, the same object,
	 * so changes to funInfo reach later requests too.
	 */
	protected List<FunInfoVO> listf;
	protected FunInfoVO funInfo;
	/**
	 * Passed to the provider with each request, and it keeps the edit button hidden.
	 */
	protected boolean isFunl = false;
	protected String titleStr;
	protected TextView titleText;
	protected WAPanelView detailView;
	protected Button editBtn;
	protected Button backBtn;
	/** Set once something on this screen changed the record, so the list behind reloads. */
	protected boolean isneedrefresh = false;
	/** Set when the related objects are being reloaded after a change. */
	protected boolean refreshRod = false;
	protected boolean isFromMajorList = true;
	/**
	 * Set from a reply's sub business type; it is never cleared afterwards, so a later reply
	 * without one keeps the earlier value.
	 */
	protected boolean ishavesub = false;
	protected String subbnstype = "";
	/** The init-data action the edit form loads the record with. */
	protected String initEditActionType;
	/** The record's name, compared with the company registry's name. */
	protected String tyIdentifyName;
	/**
	 * Stays "" unless the launch intent carries "groupid".
	 */
	protected String tycGroupId = "";

	/** The scrolling container the detail panel is put into. */
	protected LinearLayout detailContent;
	protected ScrollView detailScroll;
	protected View noDataPanel;
	protected ShowFormDataVO showFormData;
	protected ROListDataVO relatedObjects;
	private WAGroupView relatedGroup;
	/**
	 * The handler made here. A screen that puts its own handler in place also runs its own edit
	 * button (an action menu), so the plain edit button is only offered while this one is in use.
	 */
	private Handler defaultHandler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is built here so that initialData and refreshDetail can show it even before
		// initialViews.
		progressDlg = new LoadingDialog(this);
		progressDlg.setMessage(getString(R.string.dataLoading));
		// The default handler; the per-type screens put their own in its place.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleDetailMessage(msg);
			}
		};
		// Remembered so updateUI can tell whether a subclass has replaced handler.
		defaultHandler = handler;
	}

	/** What the default handler does with the detail provider's replies. */
	@SuppressWarnings("unchecked")
	protected void handleDetailMessage(Message msg) {
		switch (msg.what) {
		case 0:
		// Codes 0 and 2 carry a reply map that is drawn first; any error text in it is then
		// toasted.
		case 2: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			updateUI(map);
			toastExceptions(map);
			break;
		}
		// Codes 4 and 5 only toast the reply's messages. They fall back to the no-data panel only
		// when no record has been shown yet.
		case 4: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			toastExceptions(map);
			showNoDataViewIfEmpty();
			break;
		}
		case 5: {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			toastExceptions(map);
			showNoDataViewIfEmpty();
			break;
		}
		case 6:
			showNoDataViewIfEmpty();
			break;
		case 15:
			checkGpsInMap((Map<String, Object>) msg.obj);
			break;
		// Code -10 always hides the detail, even one already on screen.
		case -10:
			toastMsg(R.string.network_error);
			showNoDataView();
			break;
		default:
			break;
		}
		// The loading dialog is closed after every message, including codes that are not handled.
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}

	private void toastExceptions(Map<String, Object> map) {
		if (map == null) {
			return;
		}
		Object flag = map.get("flagexception");
		if (flag instanceof ExceptionEncapsulationVO
				&& !((ExceptionEncapsulationVO) flag).getFlagmessageList().isEmpty()) {
			toastMsg(((ExceptionEncapsulationVO) flag).getFlagmessageList().get(0));
		}
		Object ex = map.get("exception");
		if (ex instanceof ExceptionEncapsulationVO && !((ExceptionEncapsulationVO) ex).getMessageList().isEmpty()) {
			toastMsg(((ExceptionEncapsulationVO) ex).getMessageList().get(0));
		}
	}

	private void showNoDataViewIfEmpty() {
		if (showFormData == null) {
			showNoDataView();
		}
	}

	/** Sets the content view and finds the title, the buttons and the detail container. */
	protected void initialViews() {
		setContentView(R.layout.activity_cf_detail);
		if (progressDlg == null) {
			progressDlg = new LoadingDialog(this);
		}
		titleText = (TextView) findViewById(R.id.cfd_title);
		backBtn = (Button) findViewById(R.id.cfd_back);
		editBtn = (Button) findViewById(R.id.cfd_edit);
		detailScroll = (ScrollView) findViewById(R.id.cfd_scroll);
		detailContent = (LinearLayout) findViewById(R.id.cfd_content);
		noDataPanel = findViewById(R.id.cfd_nodata);
		detailView = new WAPanelView(this);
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
	}

	/** Reads the launch extras, sets the title and loads the record. */
	protected void initialData() {
		parseIntent(getIntent());
		initTitleText(objectType);
		// Needs an id, at least one function and a two-entry action type whose detail action is
		// non-empty. If any is missing, no request is sent and the no-data panel shows.
		if (TextUtils.isEmpty(objectid) || listf == null || listf.isEmpty() || actionType == null
				|| actionType.length < 2 || TextUtils.isEmpty(actionType[0])) {
			showNoDataView();
			return;
		}
		progressDlg.show();
		CFDetailProvider provider = new CFDetailProvider(this, handler, actionType, objectType);
		provider.getCFDetail(objectid, listf, isFunl);
	}

	/**
	 * Reads id, objectType, funinfo (a list of FunInfoVO, or funInfo as one), actiontype (else
	 * the type's own), titleStr (or title), isFunl, isFromMajorList, name / corpName and groupid.
	 */
	@SuppressWarnings("unchecked")
	protected void parseIntent(Intent intent) {
		objectid = intent.getStringExtra("id");
		// "id" wins over "objectid" when both are present.
		if (objectid == null) {
			objectid = intent.getStringExtra("objectid");
		}
		objectType = intent.getStringExtra("objectType");
		if (objectType == null) {
			// An empty type makes getActionType return {"", ""}, so without an "actiontype" extra
			// initialData shows no data.
			objectType = "";
		}
		Serializable funs = intent.getSerializableExtra("funinfo");
		if (funs instanceof List) {
			// Copied, so changes made here do not touch the list held in the Intent.
			listf = new ArrayList<FunInfoVO>((List<FunInfoVO>) funs);
		} else if (funs instanceof FunInfoVO) {
			listf = new ArrayList<FunInfoVO>();
			listf.add((FunInfoVO) funs);
		} else if (intent.getSerializableExtra("funInfo") instanceof FunInfoVO) {
			listf = new ArrayList<FunInfoVO>();
			listf.add((FunInfoVO) intent.getSerializableExtra("funInfo"));
		} else {
			listf = new ArrayList<FunInfoVO>();
		}
		if (!listf.isEmpty()) {
			funInfo = listf.get(0);
		}
		actionType = intent.getStringArrayExtra("actiontype");
		// An unusable extra falls back to the type's own actions. For example, {"", "x"} is
		// replaced, while {"getX", null} is kept as {"getX", ""}.
		if (actionType == null || actionType.length < 2 || TextUtils.isEmpty(actionType[0])) {
			actionType = getActionType(objectType);
		} else if (actionType[1] == null) {
			// No related-list action: only the record itself is loaded.
			actionType = new String[] { actionType[0], "" };
		}
		titleStr = intent.getStringExtra("titleStr");
		if (titleStr == null) {
			titleStr = intent.getStringExtra("title");
		}
		isFunl = intent.getBooleanExtra("isFunl", false);
		isFromMajorList = intent.getBooleanExtra("isFromMajorList", true);
		tyIdentifyName = intent.getStringExtra("name");
		if (tyIdentifyName == null) {
			tyIdentifyName = intent.getStringExtra("corpName");
		}
		if (intent.getStringExtra("groupid") != null) {
			tycGroupId = intent.getStringExtra("groupid");
		}
		objectTypeStr = getObjectTypeStr(objectType);
		initEditActionType = getInitActionType(objectType);
	}

	/** The title: the caller's title, else the function's name, else "详情". */
	protected void initTitleText(String objectType) {
		String title = titleStr;
		if (TextUtils.isEmpty(title) && funInfo != null) {
			title = funInfo.getName();
		}
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.cfd_detail_title);
		}
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/** The detail and related-list action types of an object type ("", "" for an unknown one). */
	protected String[] getActionType(String objectType) {
		String[] types = { "", "" };
		int type;
		try {
			// A type that is not an integer, such as "abc", throws here and yields {"", ""}. An
			// integer outside 1 to 9 reaches default with the same result.
			type = Integer.valueOf(objectType);
		} catch (Exception e) {
			return types;
		}
		switch (type) {
		case 1:
			types[0] = "getCustomerObjectDetail";
			types[1] = "getCustomerRelateObjectList";
			break;
		case 2:
			types[0] = "getLeadObjectDetail";
			types[1] = "getLeadRelateObjectList";
			break;
		case 3:
			types[0] = "getContactorDetail";
			types[1] = "getContactorROList";
			break;
		case 4:
			types[0] = "getBOObjectDetail";
			types[1] = "getBORelateObjectList";
			break;
		case 5:
			types[0] = "getActionObjectDetail";
			types[1] = "getActionRelateObjectList";
			break;
		case 6:
			types[0] = "getCFormDetail";
			types[1] = "getCFormRelateObjectList";
			break;
		case 7:
			types[0] = "getSeviceOrderDetail";
			types[1] = "getServiceOrderRelateObjectList";
			break;
		case 8:
			types[0] = "getReceiptObjectDetail";
			types[1] = "getReceiptRelateObjectList";
			break;
		case 9:
			types[0] = "getAssistOrderDetail";
			types[1] = "getAssistOrderRelatedObjectList";
			break;
		default:
			break;
		}
		return types;
	}

	/** The object's name on the server, as the new-record forms use it. */
	protected String getObjectTypeStr(String objectType) {
		if ("1".equals(objectType)) {
			return "Customer";
		} else if ("2".equals(objectType)) {
			return "Lead";
		} else if ("3".equals(objectType)) {
			return "Contact";
		} else if ("4".equals(objectType)) {
			return "Bnsopportunity";
		} else if ("5".equals(objectType)) {
			return "Action";
		} else if ("6".equals(objectType)) {
			return "CForm";
		} else if ("7".equals(objectType)) {
			return "ServiceOrder";
		} else if ("8".equals(objectType)) {
			return "ReceiptOrder";
		} else if ("9".equals(objectType)) {
			return "AssistOrder";
		}
		return "";
	}

	/** The action the edit form loads this record's values with. */
	protected String getInitActionType(String objectType) {
		if ("1".equals(objectType)) {
			return "getCustomerObjectInitData";
		} else if ("2".equals(objectType)) {
			return "getLeadObjectInitData";
		} else if ("3".equals(objectType)) {
			return "getContactorOInit";
		} else if ("4".equals(objectType)) {
			return "getBOObjectInitData";
		} else if ("5".equals(objectType)) {
			return "getActionObjectInitData";
		} else if ("6".equals(objectType)) {
			return "getCFormInitData";
		} else if ("7".equals(objectType)) {
			return "getSeviceOrderInitData";
		} else if ("8".equals(objectType)) {
			return "getReceiptObjectInitData";
		} else if ("9".equals(objectType)) {
			return "getAssistOrderObjectInitData";
		}
		return "";
	}

	/**
	 * Shows what a reply brought: "showformdata" (the record's groups and rows) replaces the
	 * detail, "rod" (related objects) replaces the related list under it. The edit button shows
	 * once a record is on screen, outside funnel mode.
	 */
	protected void updateUI(Map map) {
		if (map == null) {
			showNoDataView();
			return;
		}
		// If "showformdata" holds something other than a ShowFormDataVO, the cast throws.
		ShowFormDataVO data = (ShowFormDataVO) map.get("showformdata");
		if (data != null && isEmpty(data)) {
			// A reply without the record (e.g. an id the server does not know) shows as no data.
			data = null;
		}
		ROListDataVO rod = (ROListDataVO) map.get("rod");
		// When the reply has neither part, a record already on screen stays as it is; the no-data
		// panel appears only if nothing was ever shown.
		if (data == null && rod == null && showFormData == null) {
			showNoDataView();
			return;
		}
		if (data != null) {
			showFormData = data;
			// Only a non-empty sub business type is stored, so an empty one in a later reply does
			// not erase the earlier one.
			if (!TextUtils.isEmpty(data.getSubbnstype())) {
				subbnstype = data.getSubbnstype();
				ishavesub = true;
			}
			renderDetail();
		}
		if (rod != null) {
			relatedObjects = rod;
			// The reload flag is dropped once fresh related objects arrive.
			refreshRod = false;
			renderRelated();
		}
		if (showFormData != null) {
			hideNoDataView();
			// The button is made visible only when the record is on screen, this class's handler
			// is in use, funnel mode is off and the type has an init action. Otherwise its
			// visibility is left as it was.
			if (editBtn != null && handler == defaultHandler && !isFunl && !TextUtils.isEmpty(initEditActionType)) {
				editBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Whether the form data has neither header groups nor body lines. */
	protected static boolean isEmpty(ShowFormDataVO data) {
		// A single non-empty header group list, or a single non-empty body list, is enough to
		// count the form as non-empty.
		boolean noHeader = true;
		if (data.getHeader() != null) {
			for (wa.android.crm.commonform.data.HeaderVO h : data.getHeader()) {
				if (h != null && h.getListgroup() != null && !h.getListgroup().isEmpty()) {
					noHeader = false;
				}
			}
		}
		boolean noBody = true;
		if (data.getBodylist() != null) {
			for (wa.android.crm.commonform.data.Body b : data.getBodylist()) {
				if (b != null && b.getBody() != null && !b.getBody().isEmpty()) {
					noBody = false;
				}
			}
		}
		return noHeader && noBody;
	}

	private void renderDetail() {
		if (detailView == null) {
			detailView = new WAPanelView(this);
		}
		// Clearing the panel also removes the related group's view, so the reference is dropped
		// and renderRelated adds the group again below the new form.
		detailView.removeAllViews();
		relatedGroup = null;
		renderForm(showFormData);
		if (relatedObjects != null) {
			renderRelated();
		}
	}

	/**
	 * Puts the record's groups and body lines into detailView, inside detailContent. A value that
	 * names a record opens that record's detail; a body line opens its children.
	 */
	protected void renderForm(ShowFormDataVO data) {
		// The last argument is true outside funnel mode. Body lines with children call
		// showChildRows through the listener.
		new ViewCFUtil().createAllBy(this, data, detailContent, null, new ViewCFUtil.ChildOnClickListener() {
			@Override
			public void onChildClick(List<ChildRowVO> childlist) {
				showChildRows(childlist);
			}
		}, detailView, objectType, objectTypeStr, !isFunl);
	}

	/** Lists the related objects (name and count) in a group under the detail. */
	private void renderRelated() {
		if (detailView == null) {
			return;
		}
		// The old related group is removed first, so repeated "rod" replies replace the group
		// instead of stacking copies.
		if (relatedGroup != null) {
			detailView.removeView(relatedGroup);
			relatedGroup = null;
		}
		List<RelateShowItem> items = relatedObjects == null ? null : relatedObjects.getRolist();
		// With no related items the group is simply left out, and the form stays as it is.
		if (items == null || items.isEmpty()) {
			return;
		}
		relatedGroup = new WAGroupView(this);
		relatedGroup.setTitle(getString(R.string.cfd_related));
		for (RelateShowItem item : items) {
			NameValueView row = new NameValueView(this);
			row.setValue(item.getRelatename(), item.getRelatenum());
			relatedGroup.addRow(row);
		}
		detailView.addGroup(relatedGroup);
		// The panel is attached to detailContent only if it has no parent yet, so it is never
		// added twice.
		if (detailView.getParent() == null && detailContent != null) {
			detailContent.addView(detailView);
		}
	}

	/** A body line's children, opened from the numbered line: shown as name/value pairs. */
	protected void showChildRows(List<ChildRowVO> childlist) {
		if (childlist == null || childlist.isEmpty()) {
			return;
		}
		ScrollView scroll = new ScrollView(this);
		WAGroupView group = new WAGroupView(this);
		ViewCFUtil util = new ViewCFUtil();
		for (ChildRowVO child : childlist) {
			NameValueView row = new NameValueView(this);
			// A child whose item fails to render is still added, holding whatever the row received
			// before the failure.
			try {
				util.processItemTypeB(row, child.getItem(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			group.addRow(row);
		}
		scroll.addView(group);
		new AlertDialog.Builder(this).setTitle(R.string.detail).setView(scroll)
				.setPositiveButton(R.string.ok, null).show();
	}

	/** Hides the detail and shows the no-data panel. */
	protected void showNoDataView() {
		if (detailScroll != null) {
			detailScroll.setVisibility(View.GONE);
		}
		if (noDataPanel != null) {
			noDataPanel.setVisibility(View.VISIBLE);
		}
		// The edit button is hidden with the detail, so an edit cannot be started when there is no
		// record on screen.
		if (editBtn != null) {
			editBtn.setVisibility(View.GONE);
		}
	}

	protected void hideNoDataView() {
		if (detailScroll != null) {
			detailScroll.setVisibility(View.VISIBLE);
		}
		if (noDataPanel != null) {
			noDataPanel.setVisibility(View.GONE);
		}
	}

	/** A reply carrying the record's sub business type ("subbnstype"). */
	protected void updateSubType(Map map) {
		if (map == null) {
			return;
		}
		Object sub = map.get("subbnstype");
		if (sub instanceof String && !TextUtils.isEmpty((String) sub)) {
			subbnstype = (String) sub;
			ishavesub = true;
			// funInfo is also listf's first entry, so later detail requests carry the sub type as
			// well.
			if (funInfo != null) {
				funInfo.setSubbnstype(subbnstype);
			}
		}
	}

	/** A reply carrying the related objects again ("rod"): the related list is redrawn. */
	protected void updateSubList(Map map) {
		if (map == null) {
			return;
		}
		Object rod = map.get("rod");
		// Values that are not ROListDataVO are ignored, and the related list stays as it was.
		if (rod instanceof ROListDataVO) {
			relatedObjects = (ROListDataVO) rod;
			refreshRod = false;
			renderRelated();
		}
	}

	/**
	 * A location check reply: "desc" is shown, and a "gpslocation" GpsInfoVO becomes the fix
	 * sent with later actions.
	 */
	protected void checkGpsInMap(Map map) {
		if (map == null) {
			return;
		}
		Object gps = map.get("gpslocation");
		if (gps instanceof GpsInfoVO) {
			setGpsInfo((GpsInfoVO) gps);
		}
		Object desc = map.get("desc");
		if (desc instanceof String && !TextUtils.isEmpty((String) desc)) {
			toastMsg((String) desc);
		}
	}

	/** The record's attachments ("attendattachlist"), listed in a dialog. */
	protected void getAttachmentActivity(Map map) {
		CFAttachListVO list = map == null ? null : (CFAttachListVO) map.get("attendattachlist");
		// A null map, or a reply without "attendattachlist", gets the same "no attachments" toast
		// as an empty list.
		if (list == null || list.getAttachlist().isEmpty()) {
			toastMsg(R.string.cfd_no_attachments);
			return;
		}
		List<String> names = list.getNames();
		// Only the names are listed. No item listener is set, so tapping a name opens nothing.
		new AlertDialog.Builder(this).setTitle(R.string.cfd_attachments)
				.setItems(names.toArray(new String[names.size()]), null)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * Opens the record in the edit form (template and the record's values); a save there returns
	 * result 1 and the detail reloads.
	 */
	protected void handleEdit() {
		// Both values are recomputed when empty, so the edit still works if parseIntent did not
		// set them.
		if (TextUtils.isEmpty(objectTypeStr)) {
			objectTypeStr = getObjectTypeStr(objectType);
		}
		if (TextUtils.isEmpty(initEditActionType)) {
			initEditActionType = getInitActionType(objectType);
		}
		// When funInfo exists it is changed in place (template type "1", and the sub type if
		// known), which also changes the function sent by later detail requests.
		FunInfoVO fun = funInfo != null ? funInfo : new FunInfoVO();
		if (ishavesub && !TextUtils.isEmpty(subbnstype)) {
			fun.setSubbnstype(subbnstype);
		}
		fun.setTemplateType("1");
		TemplateComponentVO templatevo = new TemplateComponentVO();
		TemplateActionVO ta = new TemplateActionVO();
		// Two actions go to the form in order: first the template (type 9 uses its own template
		// action), then the init data for this record's id.
		ta.setActionType("9".equals(objectType) ? "getAssistOrderTemplate" : "getTemplate");
		ta.setObjecttype(objectTypeStr);
		ta.setFunInfo(fun);
		templatevo.addAction(ta);
		TemplateActionVO ia = new TemplateActionVO();
		ia.setActionType(initEditActionType);
		ia.setFunInfo(fun);
		ia.setId(objectid);
		templatevo.addAction(ia);

		Intent intent = new Intent();
		intent.putExtra("templatevo", templatevo);
		intent.putExtra("isedit", true);
		intent.putExtra("objectType", objectType);
		intent.putExtra("objectid", objectid);
		intent.putExtra("titleStr", titleStr);
		intent.putExtra("ishavesub", ishavesub);
		intent.putExtra("actiontype", actionType);
		ArrayList<FunInfoVO> funs = new ArrayList<FunInfoVO>();
		funs.add(fun);
		intent.putExtra("funinfo", funs);
		// The same edit form is opened for every object type.
		intent.setClass(this, CustomerNewFormActivity.class);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	/** Reloads the record and its related objects. */
	protected void refreshDetail() {
		// Leaves quietly when there is no record or action to load, without showing the dialog.
		if (TextUtils.isEmpty(objectid) || actionType == null || listf == null) {
			return;
		}
		progressDlg.show();
		CFDetailProvider provider = new CFDetailProvider(this, handler, actionType, objectType);
		provider.getCFDetail(objectid, listf, isFunl);
	}

	/**
	 * Result 1 from a form opened here (an edit, an action, an order) means the record changed:
	 * the detail reloads and the list behind is told to reload too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 counts from any request, but RESULT_OK counts only from the edit form.
		if (resultCode == 1 || (requestCode == REQUEST_EDIT && resultCode == RESULT_OK)) {
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("objectid"))) {
				// A returned id replaces the current one, so the reload shows the record the form
				// saved.
				objectid = data.getStringExtra("objectid");
			}
			isneedrefresh = true;
			refreshDetail();
		}
	}

	/** Back hands the list behind result 1 when the record changed here, so it reloads. */
	@Override
	public void onBackPressed() {
		// When nothing changed, no result is set, so the caller receives the default
		// RESULT_CANCELED.
		if (isneedrefresh) {
			Intent intent = new Intent();
			intent.putExtra("objectType", objectType);
			intent.putExtra("id", objectid);
			setResult(1, intent);
		}
		finish();
	}
}
