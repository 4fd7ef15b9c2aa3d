/*
 * An Android form screen that creates or edits one record of a numbered object type. The type is
 * held in objectType as a string such as "1" to "9". Every provider reply comes back through the
 * Handler built in onCreate. That handler shows the loaded template, handles save, delete and
 * error results, and can offer approval after a save. initData has two paths: a fresh form takes
 * its settings from Intent extras and fetches the template, while a draft is rebuilt from a cached
 * file. Both paths then fill saveParaData, which the submit button and the back dialog pass to
 * submit. tempsave writes the form back into such a draft. provider must exist before initData
 * runs, because the fresh path calls it at once.
 */
package wa.android.crm.opportunity.activity;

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
import android.widget.LinearLayout;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.SaveCFVOSuc;
import wa.android.crm.commonform.data.SaveParaData;
import wa.android.crm.commonform.dataprovider.DelCFDataProvider;
import wa.android.crm.commonform.dataprovider.TemplateVOProvider;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.crm.commonform.view.CFEditBooleanView;
import wa.android.crm.customer.activity.AttendMapActivity;
import wa.android.libs.commonform.dataprovider.SubmitObjectActionProvider;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.object.dataprovider.SubmitOBJActionProvider;
import wa.android.localstorage.CacheUtils;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.localstorage.StorageVO;
import wa.android.localstorage.CFormCacheVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.yonyoucrm.R;

/**
 * Implements the geocoder listener so that reverse-geocode replies started in setLocation arrive
 * in onRegeocodeSearched.
 */
public class BOSucActionFormActivity extends CommonFormActivity implements
		GeocodeSearch.OnGeocodeSearchListener {

	protected String titleStr;
	private boolean isfromvisit;
	/**
	 * Names the stored draft entry. It is deleted once a draft-backed form is saved.
	 */
	private DataItem dataItem;
	/**
	 * Holds the client id, submit type, main id, FunInfo list and save action. initData builds it,
	 * and both submit paths read it.
	 */
	private SaveParaData saveParaData;
	/**
	 * Non-null only while the form came from, or was just written to, a draft. Null means there is
	 * no draft to delete.
	 */
	private CFormCacheVO cacheVO;
	/**
	 * Decides whether the draft-save button is added. Only the fresh path reads it from the
	 * Intent, so a form loaded from a draft keeps the default true.
	 */
	private boolean isTempAble = true;
	private String titlename;
	/**
	 * Template descriptor from the Intent or the draft. Its first action supplies funInfo, and
	 * requestAgain sends it again.
	 */
	private TemplateComponentVO templatevo;
	/**
	 * Created in onCreate before initData, which uses it on the fresh path.
	 */
	private TemplateVOProvider provider;

	/**
	 * Request code for the map screen, matched in onActivityResult.
	 */
	private static final int REQUEST_CODE_MAP = 0x65;

	/**
	 * Created on the first location fix and reused for later fixes.
	 */
	private GeocodeSearch geocodeSearch;
	/**
	 * Company name taken from the Intent or the draft. It is written back into each new draft.
	 */
	private String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every provider created here is given this handler. hideProgress runs first for every
		// message, and each case then dismisses progressDlg itself, except code 9. msg.obj is a
		// Map for most codes, a TemplateVO for code 3, and unused for codes 1, 9 and -10.
		handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				hideProgress();

				switch (msg.what) {

				// A save result that offers approval. The returned id is stored in objectid so
				// that dosubmit submits that same record.
				case 48:
					progressDlg.dismiss();
					final Map<?, ?> mapid = (Map<?, ?>) msg.obj;
					SaveCFVOSuc data = (SaveCFVOSuc) mapid.get("saveformdata");
					if (data != null) {
						objectid = data.getId();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BOSucActionFormActivity.this);
					builder.setTitle("提示")
							.setMessage((String) mapid.get("desc"))
							.setPositiveButton("提交审批",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											dosubmit();
										}
									})
							.setNegativeButton("仅保存", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The "仅保存" choice drops any draft and returns objectid with
									// result code 1.
									if (cacheVO != null) {
										cacheVO = null;
										LocalStorageUtil.deleteVO(
												BOSucActionFormActivity.this,
												dataItem);
									}
									dialog.dismiss();
									Intent i = new Intent();
									i.putExtra("objectid", objectid);
									setResult(1, i);
									finish();
								}
							}).show();
					break;
				case 0:
					Map<?, ?> map = (Map<?, ?>) msg.obj;
					updateReferTo(map);
					progressDlg.dismiss();
					break;

				case 3:
					templateVO = (TemplateVO) msg.obj;

					// Body lines can never be added or removed in this form. The draft path in
					// initData repeats these two calls.
					templateVO.setAddBodyEnable(false);
					templateVO.setDelBodyEnable(false);
					updateUI();
					// The draft-save button goes only on new forms, not of type "10", and only
					// when isTempAble allows it. Edit forms get no such button here.
					if (!"10".equals(objectType)) {
						if (!isedit && isTempAble) {
							addSaveButton(commonForm);
						}
					}

					progressDlg.dismiss();
					break;

				case 1:
					delSucess();
					progressDlg.dismiss();
					break;

				case 11:
					// Error codes 11, 4, 5 and 8 each show only the first message in the list.
					// Code 4 also refreshes references, and code 5 shows the empty view when no
					// template was ever loaded.
					Map<?, ?> error = (Map<?, ?>) msg.obj;
					ExceptionEncapsulationVO error1 = (ExceptionEncapsulationVO) error
							.get("exception");
					toastMsg(error1.getMessageList().get(0));
					progressDlg.dismiss();
					break;
				case 4:
					Map<?, ?> mapforerror = (Map<?, ?>) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror
							.get("exception");
					toastMsg(ex.getMessageList().get(0));
					updateReferTo(mapforerror);
					progressDlg.dismiss();
					break;
				case 5:
					Map<?, ?> mapforflag = (Map<?, ?>) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag
							.get("flagexception");
					toastMsg(exflge.getFlagmessageList().get(0));
					if (templateVO == null) {
						showNODataView();
					}
					progressDlg.dismiss();
					break;
				case 7:
					Map<?, ?> map2 = (Map<?, ?>) msg.obj;
					updateCell(map2);
					progressDlg.dismiss();
					break;
				case 6:
					Map<?, ?> fomulamap = (Map<?, ?>) msg.obj;
					updateFomulaItem(fomulamap);
					progressDlg.dismiss();
					break;
				case 2:
					Map<?, ?> map1 = (Map<?, ?>) msg.obj;
					saveSucess(map1);
					progressDlg.dismiss();
					break;
				// On a network error, a new form is offered a draft save. An edit form only gets
				// the toast.
				case -10:
					toastMsg(getResources().getString(R.string.network_error));
					if (!isedit) {
						openTempSaveDialog();
					}
					progressDlg.dismiss();
					break;
				case 8:
					Map<?, ?> flag = (Map<?, ?>) msg.obj;
					ExceptionEncapsulationVO flag1 = (ExceptionEncapsulationVO) flag
							.get("flagexception");
					toastMsg(flag1.getFlagmessageList().get(0));
					progressDlg.dismiss();
					break;
				case 15:
					Map<?, ?> gpsmap = (Map<?, ?>) msg.obj;
					checkGpsInMap(gpsmap);
					progressDlg.dismiss();
					break;

				// Fetches the template again. Progress is not dismissed here because hideProgress
				// already ran above.
				case 9:
					requestAgain();
					break;
				case 17:
					Map<?, ?> map17 = (Map<?, ?>) msg.obj;
					deleteCell(map17);
					progressDlg.dismiss();
				}
			};
		};
		initViews();
		addSubmitListener();
		provider = new TemplateVOProvider(this, handler);
		initData();
		// Card scanning is wired only for type "3", when the "cardscanflag" preference equals "Y",
		// and only on new forms.
		if (objectType.equals("3")) {
			if (PreferencesUtil.readPreference(BOSucActionFormActivity.this,
					"cardscanflag").equals("Y")) {
				if (!isedit) {
					addCardScanListener();
				}
			}
		}

	}

	/**
	 * Submits the "approval" action for the objectid kept by message 48. The reply arrives at the
	 * handler.
	 */
	private void dosubmit() {
		showProgress(false);
		SubmitObjectActionProvider submit = new SubmitObjectActionProvider(
				BOSucActionFormActivity.this, handler);
		submit.submitObjectAction(clientId, objectType, "approval", objectid,
				getGpsInfo(), funInfo);
	}

	/**
	 * Does nothing in this class. Message 15 passes its map here.
	 */
	protected void checkGpsInMap(Map<?, ?> map) {

	}

	private void updateFomulaItem(Map<?, ?> fomulamap) {

	}

	/**
	 * Repeats the fresh-path template request with the same descriptor.
	 */
	private void requestAgain() {
		provider.request0(templatevo, null);
	}

	/**
	 * Closes this form and opens the object list for the same type. CLEAR_TOP brings an existing
	 * list instance forward and removes the screens above it. The actiontype pair comes from
	 * getActionType.
	 */
	protected void delSucess() {
		Intent intent = new Intent();
		intent.putExtra("funInfo", funInfo);
		intent.putExtra("objectType", objectType);
		intent.putExtra("title", titleStr);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("actiontype", getActionType(objectType));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MajorObjectListActivity.class);
		finish();
		this.startActivity(intent);
	}

	@Override
	protected void initData() {
		super.initData();

		// Manual GPS fields start empty until the map screen returns a location.
		manualGpsInfo.setHelevation("");
		manualGpsInfo.setJlongitude("");
		manualGpsInfo.setWlatitude("");
		Intent intent = getIntent();
		String storagePath = (String) intent
				.getStringExtra(LocalStorageUtil.INTENT_PARMAS);
		dataItem = (DataItem) intent
				.getSerializableExtra(LocalStorageUtil.INTENT_PARMAS_CALLBACKDATA);
		// Fresh form: settings come from extras, and the template arrives later as message 3.
		if (storagePath == null) {
			cacheVO = null;
			isedit = intent.getBooleanExtra("isedit", false);
			isTempAble = intent.getBooleanExtra("istempable", true);
			objectType = intent.getStringExtra("objectType");
			titleStr = intent.getStringExtra("titleStr");
			objectid = intent.getStringExtra("objectid");
			name = intent.getStringExtra("corpName");
			templatevo = (TemplateComponentVO) intent
					.getSerializableExtra("templatevo");
			provider.request0(templatevo, null);

		} else {// 从暂存数据加载
			// Draft form: the template and values are restored right away from the file. No
			// template request is sent, so the buttons are added here instead of in message 3.
			cacheVO = (CFormCacheVO) LocalStorageUtil
					.ReadTxtFile(this, new File(storagePath));
			name=cacheVO.getCorpName();
			isedit = cacheVO.isEdited();
			objectType = cacheVO.getObjecttype();
			titleStr = cacheVO.getTitlestr();
			objectid = cacheVO.getObjectid();
			templatevo = cacheVO.getTemplateComponentVO();
			templateVO = cacheVO.getTemplate();
			templateVO.setAddBodyEnable(false);
			templateVO.setDelBodyEnable(false);
			// Puts back the TreeReferIds preference that tempsave stored as a param item.
			PreferencesUtil.writePreference(BOSucActionFormActivity.this,
					"TreeReferIds",
					cacheVO.getParamItemById("TreeReferIds").getValue());
			commonForm.initContent(templateVO,
					new ElementViewFactory(BOSucActionFormActivity.this));
			initdata();
			if (isedit) {
				addGPSUpdateBtn(commonForm);
				addDelButton(commonForm);
			}
			if (isTempAble) {
				addSaveButton(commonForm);
			}
		}
		// When templatevo is null, funInfo keeps whatever value it already had. The next lines use
		// it regardless.
		if (templatevo != null)
			funInfo = templatevo.getActionList().get(0).getFunInfo();
		// These two extras are read from the Intent on both paths, even for a draft.
		ishavesub = intent.getBooleanExtra("ishavesub", false);
		isdelete = intent.getBooleanExtra("isdelete", true);
		titlename = getTitleName(objectType, isedit);
		title.setText(titlename);
		saveParaData = new SaveParaData();

		// For example, type "4" gives "saveBOData". An unknown type gives an empty string.
		saveParaData.setActiontype(getSaveActionType(objectType));

		// Client id is fixed to "1". onResume restores it if it becomes empty.
		saveParaData.setClientid("1");
		// The sub-business type is forced before the list is built. It also becomes the last part
		// of a new draft's key in tempsave.
		funInfo.setSubbnstype("BOSuccessClose");
		List<FunInfoVO> list = new ArrayList<FunInfoVO>();
		list.add(funInfo);
		saveParaData.setMainfuninfo(list);
		// Edits send mainid=objectid with submittype "2", and types "1" and "2" also set
		// isSpecialIdit. New records send an empty mainid with submittype "1". Integer.valueOf
		// throws on a non-numeric type.
		if (isedit) {
			switch (Integer.valueOf(objectType)) {
			case 1:
			case 2:
				isSpecialIdit = true;
				break;
			}
			saveParaData.setMainid(objectid);
			saveParaData.setSubmittype("2");
			provider.ismutilline = isMtiline(objectType);
		} else {
			saveParaData.setMainid("");
			saveParaData.setSubmittype("1");
		}

		// The title-bar back button shows the same confirm dialog as the hardware back key.
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				alert(BOSucActionFormActivity.this);
			}
		});

	}

	/**
	 * Rebuilds a draft's values. Precondition: headData has at least as many entries as header
	 * groups, and bodyData as many as body groups. Otherwise get(i) throws.
	 */
	private void initdata() {
		List<Map<String, Object>> bodyData = cacheVO.bodyData;
		List<Map<String, Object>> headData = cacheVO.headData;
		// One body line is added per stored row before the group lists are read, so that body
		// groups and bodyData match by index. Each line is inserted at position childCount-1.
		for (int i = 0; i < bodyData.size(); i++) {
			commonForm.initOneBodyLine(commonForm.getChildCount() - 1);
		}

		List<CommonFormGroupView> headGroupList = commonForm.getHeaderGroupList();
		List<CommonFormGroupView> bodyGroupList = commonForm.getBodyGroupViewList();

		for (int i = 0; i < headGroupList.size(); i++) {
			headGroupList.get(i).setValues(headData.get(i));
		}

		for (int i = 0; i < bodyGroupList.size(); i++) {
			bodyGroupList.get(i).setValues(bodyData.get(i));
		}

		// Formulas run only after every value is in place, so computed fields see the restored
		// inputs.
		expression();
		progressDlg.dismiss();
	}

	/**
	 * Runs local formulas on all header groups, then on all body groups.
	 */
	private void expression() {
		for (int i = 0; i < commonForm.getHeaderGroupList().size(); i++) {
			commonForm.getHeaderGroupList().get(i).localFormulars();
		}
		for (int i = 0; i < commonForm.getBodyGroupViewList().size(); i++) {
			commonForm.getBodyGroupViewList().get(i).localFormulars();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (saveParaData != null) {
			if (saveParaData.getClientid() == null
					|| "".equals(saveParaData.getClientid())) {
				saveParaData.setClientid("1");
			}
		}
	}

	/**
	 * Only new type "5" records reverse-geocode their fix, using a 1-unit radius in AMAP
	 * coordinates. The reply arrives in onRegeocodeSearched.
	 */
	@Override
	protected void setLocation(Location location) {
		super.setLocation(location);

		if ("5".equals(objectType) && !isedit) {
			if (geocodeSearch == null) {
				geocodeSearch = new GeocodeSearch(this);
				geocodeSearch.setOnGeocodeSearchListener(this);
			}
			LatLonPoint loc = new LatLonPoint(location.getLatitude(),
					location.getLongitude());
			RegeocodeQuery regeocodeQuery = new RegeocodeQuery(loc, 1f,
					GeocodeSearch.AMAP);
			geocodeSearch.getFromLocationAsyn(regeocodeQuery);
		}
	}

	private void addSubmitListener() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If a field has focus, the first tap only clears focus and hides the keyboard. A
				// second tap is needed to submit.
				if (commonForm.getFocusedChild() != null) {
					commonForm.getFocusedChild().clearFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							commonForm.getWindowToken(), 0);
				} else {
					submit(BOSucActionFormActivity.this,
							saveParaData.getClientid(),
							saveParaData.getSubmittype(),
							saveParaData.getMainid(),
							saveParaData.getMainfuninfo(),
							saveParaData.getActiontype());
				}
			}
		});
	}

	@Override
	protected void saveSucess(Map<?, ?> map) {
		// The superclass runs first. Then any draft is deleted and the TreeReferIds preference is
		// cleared.
		super.saveSucess(map);
		if (cacheVO != null) {
			cacheVO = null;
			LocalStorageUtil
					.deleteVO(BOSucActionFormActivity.this, dataItem);
		}
		PreferencesUtil.delPreference(BOSucActionFormActivity.this,
				"TreeReferIds");
		SaveCFVOSuc data = (SaveCFVOSuc) map.get("saveformdata");
		if (data != null) {
			// This local shadows the objectid field, so the field is not updated.
			String objectid = data.getId();
			// Edits return the id with result code 1. New records get an Intent with the funinfo
			// list, id, title, actiontype and objectType.
			if (isedit) {
				Intent i = new Intent();
				i.putExtra("objectid", objectid);
				setResult(1, i);
				finish();
			} else {
				ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
				funinfoList.add(funInfo);
				Intent intent = new Intent();
				intent.putExtra("funinfo", funinfoList);
				// id 为保存后的详情主键
				intent.putExtra("id", objectid);
				intent.putExtra("title", titleStr);
				intent.putExtra("actiontype", getActionType(objectType));
				intent.putExtra("objectType", objectType);
				// Types 1, 2, 3, 4, 5, 6, 8 and 9 return that Intent with result code 1 and close
				// the screen. Any other numeric type, such as "7", leaves the screen open with no
				// result set.
				switch (Integer.valueOf(objectType)) {
				case 1:
				case 3:
					intent.putExtra("funInfo", funInfo);
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MajorObjectListActivity.class);
					setResult(1, intent);
					finish();

					break;
				case 9:// 委托单
					intent.putExtra("funInfo", funInfo);
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MajorObjectListActivity.class);
					setResult(1, intent);
					finish();
					break;
				case 4:
					intent.putExtra("funInfo", funInfo);
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MajorObjectListActivity.class);
					setResult(1, intent);
					finish();
					break;
				case 5:
					intent.putExtra("funInfo", funInfo);
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MajorObjectListActivity.class);
					setResult(1, intent);
					finish();
					break;
				case 8:
					intent.putExtra("funInfo", funInfo);
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MajorObjectListActivity.class);
					setResult(1, intent);
					finish();
					break;
				case 2:
				case 6:
					intent.putExtra("funInfo", funInfo);
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, MajorObjectListActivity.class);
					setResult(1, intent);
					finish();

					break;
				}
			}
		} else {

			// With no saved data in the reply, the screen still closes with result code 1 but no
			// extras.
			setResult(1);
			finish();
		}
	}

	/**
	 * Returns {detail action, related-list action}. For example, "4" gives getBOObjectDetail and
	 * getBORelateObjectList. An unlisted type keeps {"", ""}.
	 */
	protected String[] getActionType(
			String objectType) {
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
			objListActionType[0] = "getCFormDetail";
			objListActionType[1] = "getCFormRelateObjectList";
			break;
		case 7:
			objListActionType[0] = "getSeviceOrderDetail";
			objListActionType[1] = "getServiceOrderRelateObjectList";
			break;
		case 8:
			objListActionType[0] = "getReceiptObjectDetail";
			objListActionType[1] = "getReceiptRelateObjectList";
			break;
		case 9:// 委托单
			objListActionType[0] = "getAssistOrderDetail";
			objListActionType[1] = "getAssistOrderRelatedObjectList";
			break;
		}
		return objListActionType;
	}

	protected void addGPSUpdateBtn(
			CommonFormLayout detailView) {
		// Only types "1" and "2" get the relocate button. Its height is 48dp scaled by density, so
		// a density of 3 gives 144 px.
		if (objectType.equals("1") || objectType.equals("2")) {
			Button button = new Button(this);
			button.setBackgroundResource(R.drawable.button_bk_blue);
			button.setText(R.string.relocated);
			button.setTextColor(Color.rgb(0xff, 0xff, 0xff));
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) (48 * getResources().getDisplayMetrics().density));
			button.setLayoutParams(params);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkGPSLocation();
				}
			});
			detailView.addView(button);
			addBlankView(detailView);
		}
	}

	/**
	 * The map screen's answer returns under REQUEST_CODE_MAP.
	 */
	private void checkGPSLocation() {
		Intent intent = new Intent(this, AttendMapActivity.class);
		startActivityForResult(intent, REQUEST_CODE_MAP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_MAP:
			if (resultCode == RESULT_OK) {
				GpsInfoVO location = (GpsInfoVO) data
						.getSerializableExtra("location");
				// If the map returned no longitude, the current getGpsInfo() value is used as the
				// manual location.
				if (TextUtils.isEmpty(location.getJlongitude())) {
					// 设置默认坐标信息
					manualGpsInfo = getGpsInfo();
				} else {
					manualGpsInfo = location;
				}
			}
		}

		// This switch checks only resultCode, not the request, so a result code of 1 from any
		// child screen resets vdef47.
		switch (resultCode) {
		case 1:
			AbsCommonFormView hotspancoView = null;
			// Stops at the first header group whose vdef47 field is a boolean view.
			for (CommonFormGroupView view : commonForm.getHeaderGroupList()) {
				hotspancoView = view.findViewByItemKey("vdef47");
				if (hotspancoView != null
						&& hotspancoView instanceof CFEditBooleanView) {
					break;
				}
			}
			if (hotspancoView != null) {
				// vdef47 is reset to "N". It stays clickable only when setHOTSPANCOByCustomerType
				// allows it.
				hotspancoView.setDefaultValue(null,"N") ;
				hotspancoView.setClickable(setHOTSPANCOByCustomerType());
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 客户（类型 "1"）的 vdef46 值不是 khdj01 或 khdj02 时返回 false
	 */
	public boolean setHOTSPANCOByCustomerType() {
		// For types other than "1" this stays true. Each header group holding vdef46 is checked,
		// and any one failing value makes the result false for good.
		boolean mayClick = true;
		if (objectType.equals("1")) {
			List<CommonFormGroupView> headerGroupList = commonForm
					.getHeaderGroupList();
			for (CommonFormGroupView view : headerGroupList) {
				AbsCommonFormView customerTypeView = view
						.findViewByItemKey("vdef46");
				if (customerTypeView != null) {
					if (!customerTypeView.getValue().getValue()
							.equals("khdj01")
							&& !"khdj02".equals(customerTypeView
									.getValue().getValue())) {
						mayClick = false;
					}
				}
			}
		}
		return mayClick;
	}

	protected void addDelButton(
			CommonFormLayout detailView) {
		// No delete button for types "4", "8" and "9", or when the isdelete extra is false.
		if (!"4".equals(objectType) && !"8".equals(objectType)
				&& !"9".equals(objectType) && isdelete) {
			detailView.ishavedel = true;
			Button button = new Button(this);
			button.setTextColor(Color.rgb(255, 255, 255));
			button.setBackgroundResource(R.color.red_ff4d4d);
			button.setText(getResources().getString(com.galnovex.utils.R.string.delete));
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) (48 * getResources().getDisplayMetrics().density));
			button.setLayoutParams(params);
			button.setGravity(Gravity.CENTER);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BOSucActionFormActivity.this);
					builder.setMessage(getResources().getString(
							R.string.isdelete));

					// The negative button ("ok") runs the delete and the positive one cancels.
					// Either provider posts its reply to the handler.
					builder.setNegativeButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progressDlg.show(false);
									// 类型以 "8" 结尾时走动作接口删除
									if (objectType.endsWith("8")) {
										SubmitOBJActionProvider delProvider = new SubmitOBJActionProvider(
												BOSucActionFormActivity.this,
												handler);
										delProvider.doAction(
												getDelActionType(objectType),
												saveParaData.getClientid(),
												saveParaData.getMainid(),
												funInfo,
												getGpsInfo(),
												"delete",
												new ArrayList<>());
									} else {
										// All other types delete through DelCFDataProvider, using
										// the name from getDelActionType and the record's mainid.
										DelCFDataProvider delProvider = new DelCFDataProvider(
												BOSucActionFormActivity.this,
												handler);
										delProvider
												.delObject(
														getDelActionType(objectType),
														saveParaData.getClientid(),
														saveParaData.getMainid(),
														funInfo, getGpsInfo());
									}
								}
							});
					builder.setPositiveButton(
							com.galnovex.utils.R.string.cancel, null);
					AlertDialog ad = builder.create();
					ad.show();
				}
			});
			detailView.addView(button);
			addBlankView(detailView);
		}
	}

	private void addSaveButton(CommonFormLayout detailView) {
		// The button is tagged "tempsave", with a 20dp top margin and a 48dp height. Tapping it
		// stores a draft and closes the form.
		Button saveButton = new Button(this);
		saveButton.setBackgroundColor(Color.parseColor("#f7b517"));
		saveButton.setTextColor(Color.WHITE);
		saveButton.setText("暂存");
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		saveButton.setTag("tempsave");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density));
		params.setMargins(0,
				(int) (20 * getResources().getDisplayMetrics().density), 0, 0);
		saveButton.setLayoutParams(params);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tempsave();

			}
		});
		saveButton.setVisibility(View.VISIBLE);
		detailView.addView(saveButton);
		addBlankView(detailView);

	}

	protected void openTempSaveDialog() {
		// "确定" on the negative button stores the draft. tempsave finishes the activity, and the
		// dialog is then dismissed.
		new AlertDialog.Builder(BOSucActionFormActivity.this)
				.setMessage("网络信号不好，是否暂存?")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						tempsave();
						dialog.dismiss();

					}

				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Snapshots the whole form into a new CFormCacheVO, which initData's draft path reads back.
	 */
	private void tempsave() {
		cacheVO = new CFormCacheVO();
		cacheVO.setTemplate(templateVO);
		cacheVO.setTemplateComponentVO(templatevo);
		cacheVO.setFormtype(objectType);
		cacheVO.setRelated(false);
		cacheVO.setObjecttype(objectType);

		cacheVO.setEdited(isedit);
		cacheVO.setObjectid(objectid);
		cacheVO.setTitlestr(titleStr);
		cacheVO.setCorpName( name);
		// Stores the TreeReferIds preference so that a reloaded draft can restore it.
		ParamItem paramItem = new ParamItem();
		paramItem.setId("TreeReferIds");// 保存参照树id
		paramItem.setValue(PreferencesUtil.readPreference(
				BOSucActionFormActivity.this, "TreeReferIds"));
		cacheVO.addParamItem(paramItem);

		StorageVO storageVO = new StorageVO();
		// getStorageData fills the head and body lists that initdata later applies by index.
		commonForm.getStorageData(storageVO);

		cacheVO.setHeadData(storageVO.headData);
		cacheVO.setBodyData(storageVO.bodyData);

		// The description is the current time, the title and, for edits only, the company name.
		List<String> descList = new ArrayList<String>();
		descList.add(CacheUtils.getCurTime());
		descList.add(titlename);
		// 编辑时暂存key = objectid
		String key;
		if (isedit) {
			key = objectid;
			descList.add( name);
		} else {
			// 新建时由类型、功能编码和业务类型拼出key
			key = new StringBuilder(objectType).append("_")
					.append(funInfo.getFuncode()).append("_")
					.append(funInfo.getBnstype() == null ? "" : funInfo.getBnstype())
					.append("_")
					.append(funInfo.getSubbnstype() == null ? "" : funInfo.getSubbnstype())
					.toString();
		}
		CacheUtils.storeDataWithoutCertain(this, cacheVO, descList,
				BOSucActionFormActivity.class, key);
		finish();
	}

	/**
	 * Types 4 and 15 share "saveBOData". Unlisted types return an empty string.
	 */
	protected String getSaveActionType(
			String objectType) {
		String objListActionType = "";
		switch (Integer.valueOf(objectType)) {
		case 1:
			objListActionType = "saveCustomerData";
			break;
		case 2:
			objListActionType = "saveLeadData";
			break;
		case 3:
			objListActionType = "saveContactor";
			break;
		case 4:
		case 15:
			objListActionType = "saveBOData";
			break;
		case 5:
			objListActionType = "saveActionData";
			break;
		case 6:
			objListActionType = "saveCFormData";
			break;
		case 7:
			objListActionType = "saveSeviceOrderData";
			break;
		case 8:
			objListActionType = "saveReceiptData";
			break;
		case 9:// 委托单
			objListActionType = "saveAssistOrderData";
			break;
		}
		return objListActionType;
	}

	/**
	 * True only for types 4, 5 and 6. initData copies it to provider.ismutilline on edits.
	 */
	private boolean isMtiline(
			String objectType) {
		boolean is = false;
		switch (Integer.valueOf(objectType)) {
		case 5:
		case 6:
		case 4:
			is = true;
			break;
		}
		return is;
	}

	/**
	 * Types 8 and 9 map to submit-action names rather than delete names. Unlisted types return an
	 * empty string.
	 */
	protected String getDelActionType(
			String objectType) {
		String objListActionType = "";
		switch (Integer.valueOf(objectType)) {
		case 1:
			objListActionType = "delCustomerObject";
			break;
		case 2:
			objListActionType = "delLeadObject";
			break;
		case 3:
			objListActionType = "delContactor";
			break;
		case 4:
		case 15:
			objListActionType = "delBOObject";
			break;
		case 5:
			objListActionType = "delActionObject";
			break;
		case 6:
			objListActionType = "delCFormObject";
			break;
		case 7:
			objListActionType = "delSeviceOrder";
			break;
		case 8:
			objListActionType = "submitReceiptAction";
			break;
		case 9:// 委托单
			objListActionType = "submitAssistOrderAction";
			break;
		}
		return objListActionType;
	}

	/**
	 * Edits show titleStr unchanged. New forms prefix it with the edit_order_title_new string.
	 */
	private String getTitleName(
			String objectType, boolean isedit) {
		String objListActionType = "";

		if (isedit) {
			objListActionType = titleStr;
		} else {
			objListActionType = getResources().getString(
					R.string.edit_order_title_new)
					+ titleStr;
		}

		return objListActionType;
	}

	/**
	 * 当填写值返回到之前的界面时弹出
	 * 
	 * @param activity
	 */
	private void alert(Activity activity) {
		// The neutral button submits with the same saveParaData arguments as the submit button.
		// The negative button closes the screen, and the positive one only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alter_title));
		builder.setNeutralButton(getResources().getString(R.string.submittijiao),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submit(BOSucActionFormActivity.this,
								saveParaData.getClientid(),
								saveParaData.getSubmittype(),
								saveParaData.getMainid(),
								saveParaData.getMainfuninfo(),
								saveParaData.getActiontype());
					}
				});

		builder.setNegativeButton(
				getResources().getString(R.string.alter_confirm_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isfromvisit) {
							setResult(544, getIntent());
						}
						finish();
					}
				});
		builder.setPositiveButton(
				getResources().getString(R.string.alter_not_cancel), null);
		AlertDialog ad = builder.create();
		ad.show();
	}

	// 按下手机返回键
	@Override
	public void onBackPressed() {
		alert(this);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
		// Only result code 1000 is handled. The formatted address is set on the object
		// getGpsInfo() returns.
		if (rCode == 1000) {
			getGpsInfo().setAddress(
					regeocodeResult.getRegeocodeAddress().getFormatAddress());
		}
	}
}
