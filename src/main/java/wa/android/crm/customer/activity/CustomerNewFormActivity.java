/*
 * Drives one record form through CommonFormActivity. initData either asks TemplateVOProvider for
 * the template, whose what-3 reply builds the form, or rebuilds the form from a stored draft. It
 * also sets up saveParaData, which save and delete read. All replies reach handle on the main
 * thread by what code. A save reply of 48 parks the result in savedMap until the user picks
 * approval or plain save. Every later outcome, accepted or with the approval refused, ends in
 * saveSucess with that map. Drafts are stored through CacheUtils under a key built in tempsave,
 * and removed once the record is saved or deleted.
 */
package wa.android.crm.customer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.commonform.data.SaveParaData;
import wa.android.crm.commonform.dataprovider.DelCFDataProvider;
import wa.android.crm.commonform.dataprovider.TemplateVOProvider;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.object.dataprovider.SubmitOBJActionProvider;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.libs.commonform.activity.CommonFormActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.SaveCFVOSuc;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.libs.commonform.dataprovider.SubmitObjectActionProvider;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.localstorage.CFormCacheVO;
import wa.android.localstorage.CacheUtils;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.localstorage.StorageVO;
import wa.android.crm.commonform.view.CFEditBooleanView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.visitschedule.activity.VisitScheduleNewFormActivity;

/**
 * The new/edit form of a record of object types 1-10 (customer, lead, contact, opportunity, action,
 * form record, service order, receipt, assist order, visit plan), built from the template the
 * "templatevo" actions load. Saves with the type's save action, can keep a draft (暂存) that the
 * lists and the local-drafts screen reopen, deletes an edited record, re-locates types 1 and 2,
 * scans a card into a new customer or contact and fills a new customer from the company registry
 * (the name field opens {@link CustomerSearchActivity}).
 */
public class CustomerNewFormActivity extends CommonFormActivity implements GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Request code of AttendMapActivity, the re-locate map; its result replaces manualGpsInfo.
	 */
	private static final int REQUEST_CODE_MAP = 0x65;

	protected String titleStr;
	protected TemplateComponentVO templatevo;
	/**
	 * Built in initData from the object type and edit mode; save and delete read its client id,
	 * submit type, main id and funinfo.
	 */
	protected SaveParaData saveParaData;
	protected TemplateVOProvider provider;
	private DataItem dataItem;
	/**
	 * Non-null while the form came from a draft, and after tempsave; saveSucess and delSucess then
	 * delete the stored draft through dataItem.
	 */
	private CFormCacheVO cacheVO;
	/**
	 * False removes the 暂存 button and the draft offer on network failure; read from "istempable",
	 * default true.
	 */
	private boolean isTempAble = true;
	private boolean isfromvisit;
	private String titlename;
	private String corpName;
	private String usrid;
	private String groupid;
	private String tycCustomerType;
	/** The save reply kept while the user decides whether to submit the record for approval. */
	private Map<?, ?> savedMap;
	private GeocodeSearch geocodeSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler is the inherited field, replaced here so that every provider created afterwards
		// replies to handle.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		initViews();
		addSubmitListener();
		// The provider needs handler, so it is made after it and before initData, which sends the
		// template request through it.
		provider = new TemplateVOProvider(this, handler);
		initData();
		// Card scan fills a new customer or contact, when the card-scan function is on.
		if (("1".equals(objectType) || "3".equals(objectType)) && !isedit
				&& "Y".equals(PreferencesUtil.readPreference(this, "cardscanflag"))) {
			addCardScanListener();
		}
	}

	/**
	 * Fixed action names the base uses for batch refer values and formula submit, plus the
	 * component id below; the address action is left unset.
	 */
	@Override
	public void setmBRVActiontype() {
		mBRVActiontype = "getBatchReferRelatedValues";
	}

	@Override
	public void setmSubmitActiontype() {
		mSubmitActiontype = "submitFomula";
	}

	@Override
	public void setAddressActiontype() {
	}

	@Override
	public void setmCompomentId() {
		mCompomentId = "WA00053";
	}

	/** The replies of the form's requests, by what code. */
	@SuppressWarnings("unchecked")
	protected void handle(Message msg) {
		// The progress indicator is hidden for every reply before the code is looked at; most
		// branches also dismiss progressDlg.
		hideProgress();
		switch (msg.what) {
		case 3:
			if (msg.obj instanceof TemplateVO) {
				templateVO = (TemplateVO) msg.obj;
				updateUI();
				// An edited record gets re-locate and delete buttons; a new one gets 暂存 unless it
				// is a visit plan (type 10) or drafts are off.
				if (isedit) {
					addGPSUpdateBtn(commonForm);
					addDelButton(commonForm);
				} else if (!"10".equals(objectType) && isTempAble) {
					addSaveButton(commonForm);
				}
			}
			progressDlg.dismiss();
			break;
		case 0:
			updateReferTo((Map<?, ?>) msg.obj);
			progressDlg.dismiss();
			break;
		case 2: {
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			// After "提交审批" the approval reply carries no record: the save's reply stands for it.
			if ((map == null || map.get("saveformdata") == null) && savedMap != null) {
				map = savedMap;
			}
			// savedMap is cleared before saveSucess so that a later reply cannot reuse it.
			savedMap = null;
			progressDlg.dismiss();
			saveSucess(map);
			break;
		}
		case 48: {
			progressDlg.dismiss();
			savedMap = (Map<?, ?>) msg.obj;
			// The record exists once this reply arrives, so its id is taken now for dosubmit to
			// send for approval.
			SaveCFVOSuc data = (SaveCFVOSuc) savedMap.get("saveformdata");
			if (data != null) {
				objectid = data.getId();
			}
			// The dialog can't be cancelled, so one button always runs: approval continues through
			// a what-2 or error reply, and "save only" finishes with the kept map.
			new AlertDialog.Builder(this).setTitle(R.string.cfb_prompt)
					.setMessage((String) savedMap.get("desc"))
					.setPositiveButton(R.string.cfb_submit_approval, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dosubmit();
						}
					}).setNegativeButton(R.string.cfb_save_only, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Map<?, ?> map = savedMap;
							savedMap = null;
							saveSucess(map);
						}
					}).setCancelable(false).show();
			break;
		}
		// Both delete replies end the same way.
		case 1:
		case 6:
			progressDlg.dismiss();
			delSucess();
			break;
		case 7:
			updateCell((Map<?, ?>) msg.obj);
			progressDlg.dismiss();
			break;
		case 17:
			deleteCell((Map<?, ?>) msg.obj);
			progressDlg.dismiss();
			break;
		case 4:
		case 9:
		case 11: {
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			ExceptionEncapsulationVO ex = map == null ? null : (ExceptionEncapsulationVO) map.get("exception");
			toastFirst(ex == null ? null : ex.getMessageList());
			// Only what 4 still applies refer values from the map, after its message is shown.
			if (msg.what == 4 && map != null) {
				updateReferTo(map);
			}
			if (templateVO == null) {
				showNODataView();
			}
			progressDlg.dismiss();
			break;
		}
		case 5:
		case 8:
		case 10: {
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			ExceptionEncapsulationVO ex = map == null ? null : (ExceptionEncapsulationVO) map.get("flagexception");
			toastFirst(ex == null ? null : ex.getFlagmessageList());
			progressDlg.dismiss();
			if (savedMap != null) {
				// The record is saved; only its submission for approval was refused.
				Map<?, ?> saved = savedMap;
				savedMap = null;
				saveSucess(saved);
			} else if (templateVO == null) {
				// The empty view replaces the form only when no template has come.
				showNODataView();
			}
			break;
		}
		case -10:
			toastMsg(getResources().getString(R.string.network_error));
			progressDlg.dismiss();
			// With no template yet there is nothing to keep, so the empty view is shown instead of
			// the draft offer.
			if (templateVO == null) {
				showNODataView();
			} else if (!isedit && isTempAble && !"10".equals(objectType)) {
				// A new form whose save could not go offers to keep a draft.
				openTempSaveDialog();
			}
			break;
		default:
			break;
		}
	}

	private void toastFirst(List<String> messages) {
		if (messages != null && !messages.isEmpty()) {
			toastMsg(messages.get(0));
		}
	}

	/** Submits the saved record for approval; objectid came with the save's reply. */
	private void dosubmit() {
		progressDlg.show(false);
		SubmitObjectActionProvider submit = new SubmitObjectActionProvider(this, handler);
		// Uses the base's current location and its clientId field, not saveParaData's client id.
		submit.submitObjectAction(clientId, objectType, "approval", objectid, getGpsInfo(), funInfo);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		super.initData();
		// The hand-picked location starts blank; only the map result fills it.
		manualGpsInfo.setHelevation("");
		manualGpsInfo.setJlongitude("");
		manualGpsInfo.setWlatitude("");
		Intent intent = getIntent();
		String storagePath = intent.getStringExtra(LocalStorageUtil.INTENT_PARMAS);
		dataItem = (DataItem) intent.getSerializableExtra(LocalStorageUtil.INTENT_PARMAS_CALLBACKDATA);
		usrid = intent.getStringExtra("usrid");
		// Without "usrid" the logged-in user's id is used; groupid defaults to "" and
		// tycCustomerType to "likeinfo" for the company search.
		if (usrid == null) {
			usrid = SavedLoginConfig.getInstance(this).getUserId();
		}
		groupid = intent.getStringExtra("groupid") == null ? "" : intent.getStringExtra("groupid");
		tycCustomerType = intent.getStringExtra("tycCustomerType") == null ? "likeinfo"
				: intent.getStringExtra("tycCustomerType");
		isfromvisit = intent.getBooleanExtra("isfromvisit", false);
		// funinfo may come as a list (its first item is used), as one FunInfoVO, or under
		// "funInfo"; the template's first action below overrides all three when it has one.
		Object extraFun = intent.getSerializableExtra("funinfo");
		if (extraFun instanceof List && !((List<?>) extraFun).isEmpty()) {
			funInfo = (FunInfoVO) ((List<?>) extraFun).get(0);
		} else if (extraFun instanceof FunInfoVO) {
			funInfo = (FunInfoVO) extraFun;
		} else if (intent.getSerializableExtra("funInfo") instanceof FunInfoVO) {
			funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		}
		if (storagePath == null) {
			cacheVO = null;
			isedit = intent.getBooleanExtra("isedit", false);
			isTempAble = intent.getBooleanExtra("istempable", true);
			objectType = intent.getStringExtra("objectType");
			titleStr = intent.getStringExtra("titleStr");
			objectid = intent.getStringExtra("objectid");
			corpName = intent.getStringExtra("corpName");
			templatevo = (TemplateComponentVO) intent.getSerializableExtra("templatevo");
			if (templatevo != null && templatevo.getActionList() != null && !templatevo.getActionList().isEmpty()
					&& templatevo.getActionList().get(0).getFunInfo() != null) {
				funInfo = templatevo.getActionList().get(0).getFunInfo();
			}
			if (isedit && objectType != null) {
				// Multi-line mode is only set for edits of types 4, 5 and 6.
				provider.ismutilline = isMtiline(objectType);
			}
			// Sends the template component and the caller's "paramitemlist"; the reply is what 3
			// in handle.
			provider.request0(templatevo, (List<ParamItem>) intent.getSerializableExtra("paramitemlist"));
		} else {
			// A kept draft: the form is rebuilt from it, nothing is requested.
			cacheVO = (CFormCacheVO) LocalStorageUtil.ReadTxtFile(this, new File(storagePath));
			// An unreadable draft closes the screen at once, before anything below runs.
			if (cacheVO == null) {
				toastMsg(R.string.cfb_draft_unreadable);
				finish();
				return;
			}
			corpName = cacheVO.getCorpName();
			isedit = cacheVO.isEdited();
			objectType = cacheVO.getObjecttype();
			titleStr = cacheVO.getTitlestr();
			objectid = cacheVO.getObjectid();
			templatevo = cacheVO.getTemplateComponentVO();
			templateVO = cacheVO.getTemplate();
			if (templatevo != null && templatevo.getActionList() != null && !templatevo.getActionList().isEmpty()
					&& templatevo.getActionList().get(0).getFunInfo() != null) {
				funInfo = templatevo.getActionList().get(0).getFunInfo();
			}
			ParamItem treeIds = cacheVO.getParamItemById("TreeReferIds");
			// The stored ids go back into the "TreeReferIds" preference, the same one tempsave
			// stores and saveSucess clears.
			if (treeIds != null && treeIds.getValue() != null) {
				PreferencesUtil.writePreference(this, "TreeReferIds", treeIds.getValue());
			}
			commonForm.setEdit(isedit);
			// The draft's template is laid out first so restoreDraft has groups to fill.
			commonForm.initContent(templateVO, new ElementViewFactory(this));
			restoreDraft();
			addBlankView(commonForm);
			if (isedit) {
				addGPSUpdateBtn(commonForm);
				addDelButton(commonForm);
			}
			// A reopened draft gets 暂存 whenever drafts are allowed, even when editing.
			if (isTempAble) {
				addSaveButton(commonForm);
			}
		}
		if (funInfo == null) {
			funInfo = new FunInfoVO();
		}
		if (objectType == null) {
			// A missing type falls back to customer ("1"), which also decides the save action
			// below.
			objectType = "1";
		}
		ishavesub = intent.getBooleanExtra("ishavesub", ishavesub);
		isdelete = intent.getBooleanExtra("isdelete", true);
		titlename = getTitleName(isedit);
		title.setText(titlename);
		saveParaData = new SaveParaData();
		// e.g. editing a lead (type 2) gives saveLeadData, submittype "2", mainid objectid and
		// isSpecialIdit true.
		saveParaData.setActiontype(getSaveActionType(objectType));
		saveParaData.setClientid("1");
		List<FunInfoVO> list = new ArrayList<FunInfoVO>();
		list.add(funInfo);
		saveParaData.setMainfuninfo(list);
		if (isedit) {
			if ("1".equals(objectType) || "2".equals(objectType)) {
				isSpecialIdit = true;
			}
			saveParaData.setMainid(objectid);
			saveParaData.setSubmittype("2");
		} else {
			saveParaData.setMainid("");
			saveParaData.setSubmittype("1");
		}
		// The title bar's back button and the system back key both go through alert.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert();
			}
		});
	}

	/** Puts a draft's values back: one body line per kept line, then the values group by group. */
	private void restoreDraft() {
		List<Map<String, Object>> bodyData = cacheVO.getBodyData();
		List<Map<String, Object>> headData = cacheVO.getHeadData();
		if (bodyData != null) {
			for (int i = 0; i < bodyData.size(); i++) {
				// Adds one body line per stored line at index getChildCount() - 1, e.g. three
				// stored lines add three rows before any value is set.
				commonForm.initOneBodyLine(commonForm.getChildCount() - 1);
			}
		}
		List<CommonFormGroupView> headGroups = commonForm.getHeaderGroupList();
		List<CommonFormGroupView> bodyGroups = commonForm.getBodyGroupViewList();
		// Head and body values go to groups by position; extra entries on either side are ignored.
		for (int i = 0; headData != null && i < headGroups.size() && i < headData.size(); i++) {
			headGroups.get(i).setValues(headData.get(i));
		}
		for (int i = 0; bodyData != null && i < bodyGroups.size() && i < bodyData.size(); i++) {
			bodyGroups.get(i).setValues(bodyData.get(i));
		}
		// Formulas run once every value is back.
		for (CommonFormGroupView group : headGroups) {
			group.localFormulars();
		}
		for (CommonFormGroupView group : bodyGroups) {
			group.localFormulars();
		}
		progressDlg.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// clientid is put back to "1" if it was ever cleared, before the form can be saved again.
		if (saveParaData != null && TextUtils.isEmpty(saveParaData.getClientid())) {
			saveParaData.setClientid("1");
		}
	}

	/** New action records (type 5) take the address of the fix. */
	@Override
	protected void setLocation(Location location) {
		super.setLocation(location);
		// Only new action records ask the geocoder; the address arrives later in
		// onRegeocodeSearched.
		if ("5".equals(objectType) && !isedit) {
			try {
				if (geocodeSearch == null) {
					geocodeSearch = new GeocodeSearch(this);
					geocodeSearch.setOnGeocodeSearchListener(this);
				}
				// Asks for the address within radius 1 of the point, in AMap coordinates; the
				// geocoder is created once and reused.
				geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
						new LatLonPoint(location.getLatitude(), location.getLongitude()), 1f, GeocodeSearch.AMAP));
			} catch (Exception e) {
				// Geocoder failures are only printed; the location kept by the base stays.
				e.printStackTrace();
			}
		}
	}

	private void addSubmitListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A text box still being typed in is committed first (its formula may answer); the
				// next tap saves. A picked row only holds the focus: the tap saves at once.
				View focused = commonForm.findFocus();
				if (focused instanceof EditText) {
					focused.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(commonForm.getWindowToken(), 0);
				} else {
					if (focused != null) {
						focused.clearFocus();
					}
					save();
				}
			}
		});
	}

	/** Saves the form with the type's save action. */
	protected void save() {
		// All values come from saveParaData, so a type or edit-mode change after initData won't
		// reach the save.
		submit(this, saveParaData.getClientid(), saveParaData.getSubmittype(), saveParaData.getMainid(),
				saveParaData.getMainfuninfo(), saveParaData.getActiontype());
	}

	/**
	 * Saved: the draft it came from is dropped; an edit returns result 1 with "objectid", a new
	 * record returns result 1 with what the list needs to show it ("id", "actiontype", "funinfo", …).
	 * The visit schedule's form returns its own result.
	 */
	@Override
	protected void saveSucess(Map<?, ?> map) {
		super.saveSucess(map);
		// The draft that opened this form is deleted only after the server accepted the save.
		if (cacheVO != null) {
			cacheVO = null;
			LocalStorageUtil.deleteVO(this, dataItem);
		}
		// The tree-refer preference is cleared on every successful save.
		PreferencesUtil.delPreference(this, "TreeReferIds");
		if (this instanceof VisitScheduleNewFormActivity) {
			// The visit schedule's form returns its own result.
			return;
		}
		SaveCFVOSuc data = map == null ? null : (SaveCFVOSuc) map.get("saveformdata");
		Intent intent = new Intent();
		// A reply without saveformdata falls back to objectid.
		String savedId = data == null ? objectid : data.getId();
		if (isedit) {
			intent.putExtra("objectid", savedId);
		} else {
			ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
			funinfoList.add(funInfo);
			intent.putExtra("funinfo", funinfoList);
			// funInfo goes both as a one-item "funinfo" list and as "funInfo", so readers of
			// either key find it.
			intent.putExtra("funInfo", funInfo);
			intent.putExtra("id", savedId);
			intent.putExtra("title", titleStr);
			intent.putExtra("actiontype", getActionType(objectType));
			intent.putExtra("objectType", objectType);
		}
		setResult(1, intent);
		finish();
	}

	/** Deleted: back to the type's list, which reloads. */
	protected void delSucess() {
		if (cacheVO != null) {
			cacheVO = null;
			LocalStorageUtil.deleteVO(this, dataItem);
		}
		Intent intent = new Intent();
		intent.putExtra("funInfo", funInfo);
		intent.putExtra("objectType", objectType);
		intent.putExtra("title", titleStr);
		intent.putExtra("actiontype", getActionType(objectType));
		// The list is returned as result 1 and also started with CLEAR_TOP after finish, so an
		// existing list instance comes forward and the screens above it close.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MajorObjectListActivity.class);
		setResult(1, intent);
		finish();
		startActivity(intent);
	}

	/** {detail action, related-list action} of the type; "" for others. */
	protected String[] getActionType(String objectType) {
		// Unknown or non-numeric types, and 10 or 15, return two empty strings.
		String[] actions = { "", "" };
		switch (toInt(objectType)) {
		case 1:
			actions[0] = "getCustomerObjectDetail";
			actions[1] = "getCustomerRelateObjectList";
			break;
		case 2:
			actions[0] = "getLeadObjectDetail";
			actions[1] = "getLeadRelateObjectList";
			break;
		case 3:
			actions[0] = "getContactorDetail";
			actions[1] = "getContactorROList";
			break;
		case 4:
			actions[0] = "getBOObjectDetail";
			actions[1] = "getBORelateObjectList";
			break;
		case 5:
			actions[0] = "getActionObjectDetail";
			actions[1] = "getActionRelateObjectList";
			break;
		case 6:
			actions[0] = "getCFormDetail";
			actions[1] = "getCFormRelateObjectList";
			break;
		case 7:
			actions[0] = "getSeviceOrderDetail";
			actions[1] = "getServiceOrderRelateObjectList";
			break;
		case 8:
			actions[0] = "getReceiptObjectDetail";
			actions[1] = "getReceiptRelateObjectList";
			break;
		case 9:
			actions[0] = "getAssistOrderDetail";
			actions[1] = "getAssistOrderRelatedObjectList";
			break;
		default:
			break;
		}
		return actions;
	}

	/** The save action of the type. */
	protected String getSaveActionType(String objectType) {
		switch (toInt(objectType)) {
		case 1:
			return "saveCustomerData";
		case 2:
			return "saveLeadData";
		case 3:
			return "saveContactor";
		case 4:
		// 15 shares the opportunity save and delete actions.
		case 15:
			return "saveBOData";
		case 5:
			return "saveActionData";
		case 6:
			return "saveCFormData";
		case 7:
			return "saveSeviceOrderData";
		case 8:
			return "saveReceiptData";
		case 9:
			return "saveAssistOrderData";
		default:
			return "";
		}
	}

	/** The delete action of the type (receipts and assist orders are deleted through their submit action). */
	protected String getDelActionType(String objectType) {
		switch (toInt(objectType)) {
		case 1:
			return "delCustomerObject";
		case 2:
			return "delLeadObject";
		case 3:
			return "delContactor";
		case 4:
		case 15:
			return "delBOObject";
		case 5:
			return "delActionObject";
		case 6:
			return "delCFormObject";
		case 7:
			return "delSeviceOrder";
		case 8:
			// Receipts and assist orders use submit actions here.
			return "submitReceiptAction";
		case 9:
			return "submitAssistOrderAction";
		default:
			return "";
		}
	}

	private static int toInt(String objectType) {
		try {
			// null and non-numeric text both throw NumberFormatException and give -1, which every
			// switch treats as default.
			return Integer.parseInt(objectType);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Edited opportunities, actions and form records come with several body lines. */
	private static boolean isMtiline(String objectType) {
		int t = toInt(objectType);
		return t == 4 || t == 5 || t == 6;
	}

	private String getTitleName(boolean isedit) {
		// e.g. a new record with titleStr "X" shows the edit_order_title_new text then "X"; an
		// edit shows "X" alone.
		String t = titleStr == null ? "" : titleStr;
		return isedit ? t : getResources().getString(R.string.edit_order_title_new) + t;
	}

	/** Opens the company-registry search for the name (request 910); its result fills the form. */
	public void jumpToCustomerSearchPage() {
		Intent intent = new Intent(this, CustomerSearchActivity.class);
		String name = "";
		if (commonForm != null && commonForm.getHeaderGroupList() != null) {
			for (CommonFormGroupView group : commonForm.getHeaderGroupList()) {
				// The name comes from the first header group holding a vname with a value, "" when
				// none does.
				AbsCommonFormView vname = group.findViewByItemKey("vname");
				if (vname != null && vname.getValue() != null && vname.getValue().getValue() != null) {
					name = vname.getValue().getValue();
					break;
				}
			}
		}
		ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
		funinfoList.add(funInfo);
		intent.putExtra("name", name);
		intent.putExtra("objectid", objectid == null ? "" : objectid);
		intent.putExtra("groupid", groupid);
		intent.putExtra("usrid", usrid);
		intent.putExtra("tycCustomerType", tycCustomerType);
		intent.putExtra("funinfo", (Serializable) funinfoList);
		// The search reports back to onActivityResult under REQUEST_CODE_CUSTOMER.
		startActivityForResult(intent, REQUEST_CODE_CUSTOMER);
	}

	/** The re-locate button of an edited customer or lead: picks the record's place on a map. */
	protected void addGPSUpdateBtn(CommonFormLayout detailView) {
		if ("1".equals(objectType) || "2".equals(objectType)) {
			Button button = new Button(this);
			button.setBackgroundResource(R.drawable.button_bk_blue);
			button.setText(R.string.relocated);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (48 * getResources().getDisplayMetrics().density)));
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(CustomerNewFormActivity.this, AttendMapActivity.class),
							REQUEST_CODE_MAP);
				}
			});
			detailView.addView(button);
			addBlankView(detailView);
		}
	}

	/** The red delete button of an edited record (not for opportunities, receipts, assist orders). */
	protected void addDelButton(CommonFormLayout detailView) {
		// The button is also skipped when the caller sent "isdelete" false.
		if ("4".equals(objectType) || "8".equals(objectType) || "9".equals(objectType) || !isdelete) {
			return;
		}
		detailView.ishavedel = true;
		Button button = new Button(this);
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.color.red_ff4d4d);
		button.setText(getResources().getString(com.galnovex.utils.R.string.delete));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density)));
		button.setGravity(Gravity.CENTER);
		button.setTag("del");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CustomerNewFormActivity.this).setMessage(R.string.isdelete)
						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete();
							}
						}).setPositiveButton(com.galnovex.utils.R.string.cancel, null).show();
			}
		});
		detailView.addView(button);
		addBlankView(detailView);
	}

	private void delete() {
		progressDlg.show(false);
		// Types ending in "8" go through SubmitOBJActionProvider with the "delete" action and no
		// params; all others through DelCFDataProvider.
		if (objectType.endsWith("8")) {
			new SubmitOBJActionProvider(this, handler).doAction(getDelActionType(objectType),
					saveParaData.getClientid(), saveParaData.getMainid(), funInfo, getGpsInfo(), "delete",
					new ArrayList<ParamItem>());
		} else {
			new DelCFDataProvider(this, handler).delObject(getDelActionType(objectType), saveParaData.getClientid(),
					saveParaData.getMainid(), funInfo, getGpsInfo());
		}
	}

	/** The 暂存 button of a new record: keeps the form as a draft and closes. */
	private void addSaveButton(CommonFormLayout detailView) {
		Button saveButton = new Button(this);
		saveButton.setBackgroundColor(Color.parseColor("#f7b517"));
		saveButton.setTextColor(Color.WHITE);
		saveButton.setText(R.string.cfb_tempsave);
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		saveButton.setTag("tempsave");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density));
		// A 20 dp gap separates 暂存 from the content above it.
		params.setMargins(0, (int) (20 * getResources().getDisplayMetrics().density), 0, 0);
		saveButton.setLayoutParams(params);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempsave();
			}
		});
		detailView.addView(saveButton);
		addBlankView(detailView);
	}

	protected void openTempSaveDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.cfb_tempsave_ask)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tempsave();
					}
				}).setPositiveButton(com.galnovex.utils.R.string.cancel, null).show();
	}

	/**
	 * Keeps the form as a draft: the template, the values and the tree-refer ids, under the key the
	 * lists look for (the record id when editing, else type_funcode_bnstype_subbnstype), then closes.
	 */
	protected void tempsave() {
		// Without a template there is nothing to keep, so the call does nothing and the screen
		// stays open.
		if (templateVO == null) {
			return;
		}
		cacheVO = new CFormCacheVO();
		cacheVO.setTemplate(templateVO);
		cacheVO.setTemplateComponentVO(templatevo);
		cacheVO.setFormtype(objectType);
		cacheVO.setRelated(false);
		cacheVO.setObjecttype(objectType);
		cacheVO.setEdited(isedit);
		cacheVO.setObjectid(objectid);
		cacheVO.setTitlestr(titleStr);
		cacheVO.setCorpName(corpName);
		ParamItem paramItem = new ParamItem();
		paramItem.setId("TreeReferIds");
		paramItem.setValue(PreferencesUtil.readPreference(this, "TreeReferIds"));
		cacheVO.addParamItem(paramItem);
		StorageVO storageVO = new StorageVO();
		// commonForm fills storageVO with head and body values in the shapes restoreDraft later
		// sets back group by group.
		commonForm.getStorageData(storageVO);
		cacheVO.setHeadData(storageVO.headData);
		cacheVO.setBodyData(storageVO.bodyData);
		List<String> descList = new ArrayList<String>();
		// descList holds the time, the title and, for edits, the company name.
		descList.add(CacheUtils.getCurTime());
		descList.add(titlename);
		String key;
		if (isedit) {
			key = objectid;
			descList.add(corpName);
		} else {
			// e.g. type "1", funcode "F", no bnstype and subbnstype "S" give "1_F__S"; missing
			// parts become empty between the underscores.
			key = new StringBuilder(objectType).append("_").append(funInfo.getFuncode()).append("_")
					.append(funInfo.getBnstype() == null ? "" : funInfo.getBnstype()).append("_")
					.append(funInfo.getSubbnstype() == null ? "" : funInfo.getSubbnstype()).toString();
		}
		// The screen closes only when the draft was stored; a failed store leaves the form open.
		if (CacheUtils.storeDataWithoutCertain(this, cacheVO, descList, CustomerNewFormActivity.class, key)) {
			finish();
		}
	}

	/** Back asks: save, leave, or stay. */
	private void alert() {
		new AlertDialog.Builder(this).setMessage(R.string.alter_title)
				.setNeutralButton(R.string.submittijiao, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save();
					}
				}).setNegativeButton(R.string.alter_confirm_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isfromvisit) {
							// A form opened from a visit returns 544 with its own starting intent
							// when left unsaved.
							setResult(544, getIntent());
						}
						finish();
					}
				}).setPositiveButton(R.string.alter_not_cancel, null).show();
	}

	@Override
	public void onBackPressed() {
		alert();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so the base handles its own requests before the map and key-account
		// checks below.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_MAP && resultCode == Activity.RESULT_OK && data != null) {
			GpsInfoVO location = (GpsInfoVO) data.getSerializableExtra("location");
			// A map result without longitude falls back to the base's current location.
			if (location == null || TextUtils.isEmpty(location.getJlongitude())) {
				manualGpsInfo = getGpsInfo();
			} else {
				manualGpsInfo = location;
			}
		}
		// A picked customer (result 1) resets the key-account flag vdef47, which only some grades may set.
		if (resultCode == 1 && commonForm != null && commonForm.getHeaderGroupList() != null) {
			AbsCommonFormView hotspot = null;
			// The loop stops at the first CFEditBooleanView; when no group has one, hotspot holds
			// the last group's lookup.
			for (CommonFormGroupView group : commonForm.getHeaderGroupList()) {
				hotspot = group.findViewByItemKey("vdef47");
				if (hotspot instanceof CFEditBooleanView) {
					break;
				}
			}
			if (hotspot != null) {
				hotspot.setDefaultValue(null, "N");
				// The flag becomes "N" and stays tappable only while the grade allows it.
				hotspot.setClickable(setHOTSPANCOByCustomerType());
			}
		}
	}

	/** For customers, only grades khdj01 and khdj02 (vdef46) may be key accounts. */
	public boolean setHOTSPANCOByCustomerType() {
		boolean mayClick = true;
		// Any header group whose vdef46 holds another grade, e.g. "khdj03", blocks it; groups
		// without vdef46 or without a value don't count, and non-customer types always allow it.
		if ("1".equals(objectType)) {
			for (CommonFormGroupView group : commonForm.getHeaderGroupList()) {
				AbsCommonFormView grade = group.findViewByItemKey("vdef46");
				if (grade != null && grade.getValue() != null) {
					String v = grade.getValue().getValue();
					if (!"khdj01".equals(v) && !"khdj02".equals(v)) {
						mayClick = false;
					}
				}
			}
		}
		return mayClick;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// The address is only set for rCode 1000 with an address; any other reply leaves the
		// current address.
		if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
			getGpsInfo().setAddress(result.getRegeocodeAddress().getFormatAddress());
		}
	}
}
