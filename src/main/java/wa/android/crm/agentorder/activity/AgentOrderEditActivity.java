package wa.android.crm.agentorder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.crm.agentorder.dataprovider.CFOrderSaveDataRequester;
import wa.android.crm.commonform.dataprovider.TemplateVOProvider;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.libs.commonform.activity.CommonFormActivity;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.localstorage.CFormCacheVO;
import wa.android.localstorage.CacheUtils;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.localstorage.StorageVO;
import wa.android.yonyoucrm.R;

/**
 * A new sales order of an order type, in its plainest form: the order template ("SalesOrder",
 * with the prerequisites the caller gives — the order type, and the opportunity for an order made
 * from one) filled in and saved with saveOrderData. Extras: "funcinfo", "ordertype"
 * (OrderBnsTypeVO), "prerequisite" (PrerequisiteVO list), "createtype", "mainid"; or a kept draft.
 * A saved order returns RESULT_OK and asks the order list to reload ({@link #needResumeRefresh}); an
 * order that could not be sent may be kept as a draft under "_"+ordertypeid+"_SalesOrder".
 */
public class AgentOrderEditActivity extends CommonFormActivity {

	/** Set when an order was saved, for the order list to reload when it shows again. */
	public static boolean needResumeRefresh = false;

	private static final String OBJECT = "SalesOrder";

	private String ordertypeId = "";

	private String ordertypeName = "";

	private String mainid = "";

	private String createtype = "1";

	private TemplateComponentVO templatevo;

	private CFormCacheVO cacheVO;

	private DataItem dataItem;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		initViews();
		submitButton.setText(R.string.cfb_order_save);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commonForm.getFocusedChild() != null) {
					commonForm.getFocusedChild().clearFocus();
				} else {
					save("N");
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		objectType = OBJECT;
		Intent intent = getIntent();
		String draftPath = intent.getStringExtra(LocalStorageUtil.INTENT_PARMAS);
		if (draftPath != null) {
			openDraft(draftPath, (DataItem) intent.getSerializableExtra(LocalStorageUtil.INTENT_PARMAS_CALLBACKDATA));
			return;
		}
		funInfo = (FunInfoVO) intent.getSerializableExtra("funcinfo");
		if (funInfo == null) {
			funInfo = new FunInfoVO();
		}
		OrderBnsTypeVO ordertype = (OrderBnsTypeVO) intent.getSerializableExtra("ordertype");
		if (ordertype != null) {
			ordertypeId = ordertype.getId() == null ? "" : ordertype.getId();
			ordertypeName = ordertype.getName() == null ? "" : ordertype.getName();
		}
		mainid = intent.getStringExtra("mainid") == null ? "" : intent.getStringExtra("mainid");
		createtype = intent.getStringExtra("createtype") == null ? "1" : intent.getStringExtra("createtype");
		showTitle();
		List<ParamItem> params = new ArrayList<ParamItem>();
		Object prerequisites = intent.getSerializableExtra("prerequisite");
		if (prerequisites instanceof List) {
			for (Object o : (List<Object>) prerequisites) {
				PrerequisiteVO p = (PrerequisiteVO) o;
				ParamItem item = new ParamItem();
				item.setId(p.getStrItemKey());
				item.setValue(p.getStrItemValue());
				params.add(item);
			}
		}
		ParamItem create = new ParamItem();
		create.setId("createtype");
		create.setValue(createtype);
		params.add(create);
		templatevo = new TemplateComponentVO();
		TemplateActionVO ta = new TemplateActionVO();
		ta.setActionType("getTemplate");
		ta.setObjecttype(OBJECT);
		ta.setFunInfo(funInfo);
		templatevo.addAction(ta);
		initData();
		new TemplateVOProvider(this, handler).request0(templatevo, params);
	}

	private void showTitle() {
		title.setText(getString(R.string.edit_order_title_new)
				+ (ordertypeName.length() > 0 ? ordertypeName : getString(R.string.cfb_order_title)));
	}

	/** A kept order: the form is rebuilt from it, nothing is requested. */
	private void openDraft(String path, DataItem item) {
		dataItem = item;
		cacheVO = (CFormCacheVO) LocalStorageUtil.ReadTxtFile(this, new File(path));
		if (cacheVO == null) {
			toastMsg(R.string.cfb_draft_unreadable);
			finish();
			return;
		}
		funInfo = cacheVO.getFunInfoVO() == null ? new FunInfoVO() : cacheVO.getFunInfoVO();
		ordertypeId = value(cacheVO.getParamItemById("ordertypeid"));
		ordertypeName = value(cacheVO.getParamItemById("ordertypename"));
		mainid = value(cacheVO.getParamItemById("mainid"));
		createtype = value(cacheVO.getParamItemById("createtype"));
		templatevo = cacheVO.getTemplateComponentVO();
		templateVO = cacheVO.getTemplate();
		showTitle();
		commonForm.initContent(templateVO, new ElementViewFactory(this));
		List<Map<String, Object>> body = cacheVO.getBodyData();
		for (int i = 0; body != null && i < body.size(); i++) {
			commonForm.initOneBodyLine(commonForm.getChildCount() - 1);
		}
		List<CommonFormGroupView> heads = commonForm.getHeaderGroupList();
		List<CommonFormGroupView> lines = commonForm.getBodyGroupViewList();
		for (int i = 0; cacheVO.getHeadData() != null && i < heads.size() && i < cacheVO.getHeadData().size(); i++) {
			heads.get(i).setValues(cacheVO.getHeadData().get(i));
		}
		for (int i = 0; body != null && i < lines.size() && i < body.size(); i++) {
			lines.get(i).setValues(body.get(i));
		}
		addBlankView(commonForm);
	}

	private static String value(ParamItem item) {
		return item == null || item.getValue() == null ? "" : item.getValue();
	}

	@SuppressWarnings("unchecked")
	private void handle(Message msg) {
		hideProgress();
		progressDlg.dismiss();
		switch (msg.what) {
		case 3:
			if (msg.obj instanceof TemplateVO) {
				templateVO = (TemplateVO) msg.obj;
				updateUI();
			}
			break;
		case 0:
			updateReferTo((Map<?, ?>) msg.obj);
			break;
		case 7:
			updateCell((Map<?, ?>) msg.obj);
			break;
		case 17:
			deleteCell((Map<?, ?>) msg.obj);
			break;
		case CFOrderSaveDataRequester.OK:
			needResumeRefresh = true;
			if (cacheVO != null) {
				LocalStorageUtil.deleteVO(this, dataItem);
				cacheVO = null;
			}
			toastMsg(R.string.cfb_order_saved);
			setResult(RESULT_OK);
			finish();
			break;
		case CFOrderSaveDataRequester.NEED_COMFIRM:
			new AlertDialog.Builder(this).setTitle(R.string.cfb_prompt).setMessage(String.valueOf(msg.obj))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							save("Y");
						}
					}).setNegativeButton(com.galnovex.utils.R.string.cancel, null).show();
			break;
		case 4:
		case 5:
		case 8: {
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			ExceptionEncapsulationVO ex = map == null ? null : (ExceptionEncapsulationVO) (map.get("flagexception") != null
					? map.get("flagexception") : map.get("exception"));
			List<String> messages = ex == null ? null
					: (ex.getFlagmessageList().isEmpty() ? ex.getMessageList() : ex.getFlagmessageList());
			if (messages != null && !messages.isEmpty()) {
				toastMsg(messages.get(0));
			}
			if (templateVO == null) {
				showNODataView();
			}
			break;
		}
		case -10:
			toastMsg(R.string.network_error);
			if (templateVO == null) {
				showNODataView();
			} else {
				new AlertDialog.Builder(this).setMessage(R.string.cfb_tempsave_ask)
						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tempsave();
							}
						}).setPositiveButton(com.galnovex.utils.R.string.cancel, null).show();
			}
			break;
		default:
			break;
		}
	}

	/** Sends the order; comfirm "Y" once the user confirmed what the server asked. */
	private void save(String comfirm) {
		String childid = "";
		if (templateVO != null) {
			List<ElementGroupVO4Body> body = templateVO.getBodyList();
			if (body != null && body.size() > 0 && body.get(0) != null) {
				childid = body.get(0).getChilddocid();
			}
		}
		CFSaveDataVO data = commonForm.getSubmitData(childid);
		if (data == null) {
			return;
		}
		progressDlg.show(false);
		new CFOrderSaveDataRequester(this, handler, progressDlg).request(clientId, comfirm, funInfo.getOrgid(), "",
				"", mainid, ordertypeId, getGpsInfo(), data, null, null);
	}

	/** Keeps the order as a draft the order list offers again for its order type. */
	private void tempsave() {
		CFormCacheVO vo = new CFormCacheVO();
		vo.setTemplate(templateVO);
		vo.setTemplateComponentVO(templatevo);
		vo.setObjecttype(OBJECT);
		vo.setFunInfoVO(funInfo);
		vo.setTitlestr(title.getText().toString());
		String[][] items = { { "ordertypeid", ordertypeId }, { "ordertypename", ordertypeName }, { "mainid", mainid },
				{ "createtype", createtype }, { "TreeReferIds", PreferencesUtil.readPreference(this, "TreeReferIds") } };
		for (String[] pair : items) {
			ParamItem item = new ParamItem();
			item.setId(pair[0]);
			item.setValue(pair[1]);
			vo.addParamItem(item);
		}
		StorageVO storage = new StorageVO();
		commonForm.getStorageData(storage);
		vo.setHeadData(storage.headData);
		vo.setBodyData(storage.bodyData);
		List<String> desc = new ArrayList<String>();
		desc.add(CacheUtils.getCurTime());
		desc.add(title.getText().toString());
		if (CacheUtils.storeDataWithoutCertain(this, vo, desc, AgentOrderEditActivity.class,
				"_" + ordertypeId + "_SalesOrder")) {
			finish();
		}
	}

	@Override
	public void setmBRVActiontype() {
		mBRVActiontype = "getBatchReferRelatedValues";
	}

	@Override
	public void setmSubmitActiontype() {
		mSubmitActiontype = "saveOrderData";
	}

	@Override
	public void setAddressActiontype() {
	}

	@Override
	public void setmCompomentId() {
		mCompomentId = "WA00053";
	}
}
