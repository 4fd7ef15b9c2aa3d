/*
 * Builds and submits a sales order on the generic common form. onCreate either rebuilds a kept
 * draft from its file or sends one request for the template together with its init data. All
 * replies arrive on the activity's Handler and go to handle, which fills the form, shows credit,
 * applies refer and cell updates, or reacts to the save. The credit line is refreshed whenever the
 * customer field's id changes: after a template arrives, after a draft opens, and after any refer
 * result returns. A save may come back asking for confirmation, and confirming sends it again with
 * "Y".
 */
package wa.android.crm.agentorder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.agentorder.data.CreditSumList;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.crm.agentorder.dataprovider.CFOrderSaveDataRequester;
import wa.android.crm.agentorder.dataprovider.GetCreditSumProvider;
import wa.android.crm.commonform.dataprovider.TemplateVOProvider;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.libs.commonform.activity.CommonFormActivity;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.MaterialArchiveVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.libs.commonform.view.refer.MaterialReferValuesActivity;
import wa.android.localstorage.CFormCacheVO;
import wa.android.localstorage.CacheUtils;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.localstorage.StorageVO;
import wa.android.yonyoucrm.R;

/**
 * The sales order form: the "SalesOrder" template with its init data (getOrderInitData, filled from the
 * prerequisites the caller gives — the order type, and for an order made from an opportunity its
 * customer), the customer's credit (getCreditSum) above the form, lines of materials picked with
 * quantity and price in {@link MaterialReferValuesActivity}, and the save (saveOrderData), which the
 * server may first ask to confirm when the order exceeds the customer's credit. Extras: "funcinfo",
 * "ordertype" (OrderBnsTypeVO), "prerequisite" (PrerequisiteVO list), "createtype" ("1" the order
 * list, "3" an opportunity, with "mainid"), "isedit", "ishavesub"; or a kept draft. An order the
 * server can't be reached for may be kept for resending (the customer being chosen), a form left
 * with a customer may be kept as a draft under "_"+ordertypeid+"_SalesOrder". A saved order returns
 * RESULT_OK and asks the order list to reload ({@link #needResumeRefresh}).
 */
public class AgentOrderEditActivity extends CommonFormActivity {

	/** Set when an order was saved, for the order list to reload when it shows again. */
	public static boolean needResumeRefresh = false;

	/**
	 * The object type given to the form and to drafts; it is also the tail of the draft key.
	 */
	private static final String OBJECT = "SalesOrder";

	/**
	 * The refer name sent to the material picker as its "referto" extra.
	 */
	private static final String MATERIAL_REFER = "物料";

	private String ordertypeId = "";

	private String ordertypeName = "";

	private String mainid = "";

	/**
	 * "1" is the value used when the caller gives no createtype.
	 */
	private String createtype = "1";

	/**
	 * The requested action list (template and init data), stored with a draft so a reopened draft
	 * carries it again.
	 */
	private TemplateComponentVO templatevo;

	/**
	 * Non-null only while editing an order opened from a draft; a successful save deletes that
	 * draft and clears this field.
	 */
	private CFormCacheVO cacheVO;

	private DataItem dataItem;

	/** The request code of the material picker. */
	private static final int REQUEST_MATERIALS = 0x7b2;

	private GetCreditSumProvider creditProvider;

	/** The customer whose credit shows (or is asked for). */
	private String creditCustomer = "";

	private TextView creditView;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before any provider is created, because each provider posts its
		// replies to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		initViews();
		// addOrderViews moves commonForm into a new layout, so it runs after initViews.
		addOrderViews();
		creditProvider = new GetCreditSumProvider(this, handler);
		submitButton.setText(R.string.cfb_order_save);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a field has focus, the first tap only clears that focus; the save is sent
				// on a tap made with nothing focused.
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
				leave();
			}
		});
		// This is set before the draft branch, so both ways of opening use the same object type.
		objectType = OBJECT;
		Intent intent = getIntent();
		String draftPath = intent.getStringExtra(LocalStorageUtil.INTENT_PARMAS);
		// A draft opens the form from its file and returns early: no extras are read and nothing
		// is requested.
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
		isedit = intent.getBooleanExtra("isedit", false);
		ishavesub = intent.getBooleanExtra("ishavesub", false);
		showTitle();
		List<ParamItem> params = new ArrayList<ParamItem>();
		Object prerequisites = intent.getSerializableExtra("prerequisite");
		// Each prerequisite becomes a ParamItem keyed by its item key. createtype is always added
		// after them, so the server gets it even without prerequisites.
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
		// Template and init data are asked for in one request; the reply comes to handle as
		// message 3.
		templatevo = new TemplateComponentVO();
		TemplateActionVO ta = new TemplateActionVO();
		ta.setActionType("getTemplate");
		ta.setObjecttype(OBJECT);
		ta.setFunInfo(funInfo);
		templatevo.addAction(ta);
		TemplateActionVO ia = new TemplateActionVO();
		ia.setActionType("getOrderInitData");
		ia.setObjecttype(OBJECT);
		ia.setFunInfo(funInfo);
		templatevo.addAction(ia);
		initData();
		new TemplateVOProvider(this, handler).request0(templatevo, params);
	}

	private void showTitle() {
		// For example, an order type named "Standard" gives the new-order title followed by
		// "Standard"; with no name, the generic order title is used.
		title.setText(getString(R.string.edit_order_title_new)
				+ (ordertypeName.length() > 0 ? ordertypeName : getString(R.string.cfb_order_title)));
	}

	/** A kept order: the form is rebuilt from it, nothing is requested. */
	private void openDraft(String path, DataItem item) {
		dataItem = item;
		// A draft file that cannot be read ends the screen with a toast.
		cacheVO = (CFormCacheVO) LocalStorageUtil.ReadTxtFile(this, new File(path));
		if (cacheVO == null) {
			toastMsg(R.string.cfb_draft_unreadable);
			finish();
			return;
		}
		funInfo = cacheVO.getFunInfoVO() == null ? new FunInfoVO() : cacheVO.getFunInfoVO();
		// These come back from the ParamItems that tempsave wrote; an item that is missing reads
		// as "".
		ordertypeId = value(cacheVO.getParamItemById("ordertypeid"));
		ordertypeName = value(cacheVO.getParamItemById("ordertypename"));
		mainid = value(cacheVO.getParamItemById("mainid"));
		createtype = value(cacheVO.getParamItemById("createtype"));
		templatevo = cacheVO.getTemplateComponentVO();
		templateVO = cacheVO.getTemplate();
		showTitle();
		commonForm.initContent(templateVO, new ElementViewFactory(this));
		List<Map<String, Object>> body = cacheVO.getBodyData();
		// One empty body line is added per kept line, each at the form's last child index, so the
		// line views exist before values are copied into them.
		for (int i = 0; body != null && i < body.size(); i++) {
			commonForm.initOneBodyLine(commonForm.getChildCount() - 1);
		}
		List<CommonFormGroupView> heads = commonForm.getHeaderGroupList();
		List<CommonFormGroupView> lines = commonForm.getBodyGroupViewList();
		// Values are matched by position and stop at the shorter list, so a form with fewer groups
		// than the draft simply ignores the extra data.
		for (int i = 0; cacheVO.getHeadData() != null && i < heads.size() && i < cacheVO.getHeadData().size(); i++) {
			heads.get(i).setValues(cacheVO.getHeadData().get(i));
		}
		for (int i = 0; body != null && i < lines.size() && i < body.size(); i++) {
			lines.get(i).setValues(body.get(i));
		}
		addBlankView(commonForm);
		// creditCustomer still holds its initial "", so a draft that has a customer always
		// triggers a credit request here.
		requestCredit();
	}

	/**
	 * Puts the customer's credit above the form and the material picker's button below it (the
	 * form itself is rebuilt with each template).
	 */
	private void addOrderViews() {
		ScrollView scroll = (ScrollView) findViewById(R.id.dataPanel);
		// A ScrollView takes one child, so commonForm is moved into a vertical page between the
		// credit text and the material button.
		scroll.removeView(commonForm);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		creditView = new TextView(this);
		creditView.setId(R.id.agentorder_credit);
		// 12dp is converted to pixels; at density 2 that is 24px left and right and 12px top and
		// bottom.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		creditView.setPadding(pad, pad / 2, pad, pad / 2);
		creditView.setTextColor(getResources().getColor(R.color.agentorder_credit_text));
		// The credit line stays hidden until rows for the current customer arrive.
		creditView.setVisibility(View.GONE);
		page.addView(creditView);
		page.addView(commonForm);
		Button materials = new Button(this);
		materials.setId(R.id.agentorder_add_materials);
		materials.setText(R.string.agentorder_add_materials);
		materials.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickMaterials();
			}
		});
		page.addView(materials);
		scroll.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** The customer field's id, or "". */
	private String customerId() {
		AbsCommonFormView field = customerField();
		// Every missing level gives "", so the equals test in requestCredit never meets null.
		return field == null || field.getValue() == null || field.getValue().getValue() == null ? ""
				: field.getValue().getValue();
	}

	/** The customer field's shown name, or "". */
	private String customerName() {
		AbsCommonFormView field = customerField();
		return field == null || field.getShowData() == null ? "" : field.getShowData().trim();
	}

	private AbsCommonFormView customerField() {
		CommonFormGroupView header = commonForm.getHeaderGroupView();
		return header == null ? null : header.findViewByItemKey("customer");
	}

	/** Asks for the credit of the customer the form holds, when it changed. */
	private void requestCredit() {
		String customer = customerId();
		// Only a changed customer is asked about. Example: clearing the customer sets
		// creditCustomer to "" and hides the line without sending any request.
		if (customer.equals(creditCustomer)) {
			return;
		}
		creditCustomer = customer;
		// The old customer's credit is hidden while the new answer is pending.
		creditView.setVisibility(View.GONE);
		if (customer.length() > 0) {
			creditProvider.getCreditSum(funInfo.getOrgid(), customer);
		}
	}

	private void showCredit(CreditSumList credit) {
		// A reply for a customer that is no longer selected is dropped, so a slow answer cannot
		// overwrite a newer one.
		if (credit == null || !creditCustomer.equals(credit.getCustomerid())) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (String[] row : credit.getRows()) {
			// Rows are joined on one line; for example {"Limit","1000"} and {"Used","200"} give
			// "Limit: 1000    Used: 200".
			text.append(text.length() > 0 ? "    " : "").append(row[0]).append(": ").append(row[1]);
		}
		creditView.setText(text);
		creditView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/** Opens the material picker, for lines with quantity and price. */
	private void pickMaterials() {
		// Without a template there are no body lines to add to, so the button does nothing.
		if (templateVO == null) {
			return;
		}
		Intent intent = new Intent(this, MaterialReferValuesActivity.class);
		intent.putExtra("referto", MATERIAL_REFER);
		intent.putExtra("orgid", funInfo.getOrgid());
		intent.putExtra("itemname", getString(R.string.agentorder_material));
		intent.putExtra("componentid", "WA00053");
		intent.putExtra("condition", "");
		intent.putExtra("hasRelateFilter", false);
		// The template's quantity element is passed on when the body defines one.
		ElementDataVO num = bodyElement("nnum");
		if (num != null) {
			intent.putExtra("numVO", num);
		}
		startActivityForResult(intent, REQUEST_MATERIALS);
	}

	private ElementDataVO bodyElement(String key) {
		// Only the first body group's elements are searched.
		List<ElementGroupVO4Body> body = templateVO == null ? null : templateVO.getBodyList();
		if (body == null || body.isEmpty() || body.get(0) == null || body.get(0).getElements() == null) {
			return null;
		}
		for (ElementDataVO e : body.get(0).getElements()) {
			if (key.equals(e.getItemKey())) {
				return e;
			}
		}
		return null;
	}

	/** Each picked material becomes a line after the form's last line: material, quantity, price, amount. */
	private void addLines(List<MaterialArchiveVO> picked) {
		for (MaterialArchiveVO m : picked) {
			List<CommonFormGroupView> lines = commonForm.getBodyGroupViewList();
			// The insert point is worked out again for each material, so each new line lands after
			// the previous one; when there are no lines yet, it goes right after the header.
			View after = lines.isEmpty() ? commonForm.getHeaderGroupView() : lines.get(lines.size() - 1);
			CommonFormGroupView line = commonForm.initOneBodyLine(commonForm.indexOfChild(after) + 1);
			Map<String, Object> values = new HashMap<String, Object>();
			Map<String, String> material = new HashMap<String, String>();
			material.put("pk", m.getId());
			material.put("value", m.getName());
			values.put("material", material);
			values.put("nnum", m.getStr_num());
			values.put("nprice", m.getStr_price());
			try {
				// amount = quantity × price, trimmed of trailing zeros. For example, "2.50" × "4"
				// gives 10.00, which prints as "10". A null or unparseable value leaves nmny out
				// of the line.
				values.put("nmny", new BigDecimal(m.getStr_num().trim()).multiply(new BigDecimal(m.getStr_price().trim()))
						.stripTrailingZeros().toPlainString());
			} catch (RuntimeException e) {
				// an amount the picker let through unreadable stays for the server to refuse
			}
			line.setValues(values);
			line.localFormulars();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker results end here and do not reach the base class; every other result goes to the
		// base class first and may change the customer, which is why requestCredit follows.
		if (requestCode == REQUEST_MATERIALS) {
			if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("refervalue") != null) {
				addLines((List<MaterialArchiveVO>) data.getSerializableExtra("refervalue"));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		requestCredit();
	}

	/** Back: a form with a customer may be kept as a draft for its order type first. */
	private void leave() {
		// A form with no template or no customer has nothing worth keeping, so it closes without
		// asking.
		if (templateVO == null || customerId().length() == 0) {
			finish();
			return;
		}
		new AlertDialog.Builder(this).setMessage(R.string.agentorder_keep_draft)
				.setPositiveButton(R.string.cfb_tempsave, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// tempsave closes the screen only if storing succeeded; otherwise the form
						// stays open.
						tempsave();
					}
				}).setNegativeButton(R.string.agentorder_discard, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	private static String value(ParamItem item) {
		return item == null || item.getValue() == null ? "" : item.getValue();
	}

	@SuppressWarnings("unchecked")
	private void handle(Message msg) {
		// Every message ends the progress display before it is handled.
		hideProgress();
		progressDlg.dismiss();
		switch (msg.what) {
		case 3:
			// Message 3 with any other object is ignored.
			if (msg.obj instanceof TemplateVO) {
				templateVO = (TemplateVO) msg.obj;
				updateUI();
				requestCredit();
			}
			break;
		case 101:
			// The credit list comes in the reply map under "creditsumItemList".
			showCredit((CreditSumList) ((Map<?, ?>) msg.obj).get("creditsumItemList"));
			break;
		case -100:
		case -101: {
			// The credit could not be read: the form stays, the reason shows.
			Map<?, ?> map = (Map<?, ?>) msg.obj;
			ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) (map.get("flagexception") != null
					? map.get("flagexception") : map.get("exception"));
			// Flag messages are preferred over plain messages, and only the first one is shown.
			List<String> messages = ex.getFlagmessageList().isEmpty() ? ex.getMessageList() : ex.getFlagmessageList();
			if (!messages.isEmpty()) {
				toastMsg(messages.get(0));
			}
			break;
		}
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
			// This static flag is read by the order list when it shows again.
			needResumeRefresh = true;
			// The order came from a draft and is now saved, so the stored draft is removed.
			if (cacheVO != null) {
				LocalStorageUtil.deleteVO(this, dataItem);
				cacheVO = null;
			}
			toastMsg(R.string.cfb_order_saved);
			setResult(RESULT_OK);
			finish();
			break;
		// The server's question text is shown. Confirming sends the same form again with "Y";
		// cancelling leaves the form open for changes.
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
			// A failure before any template arrived leaves nothing to edit, so the no-data view
			// replaces the form.
			if (templateVO == null) {
				showNODataView();
			}
			break;
		}
		case -10:
			// Nothing to keep (no customer chosen): the user only hears of the network.
			toastMsg(R.string.network_error);
			if (templateVO == null) {
				showNODataView();
			}
			break;
		default:
			break;
		}
	}

	/** Sends the order; comfirm "Y" once the user confirmed what the server asked. */
	private void save(String comfirm) {
		// The body's document id comes from the first body group, and is "" when there is none.
		String childid = "";
		if (templateVO != null) {
			List<ElementGroupVO4Body> body = templateVO.getBodyList();
			if (body != null && body.size() > 0 && body.get(0) != null) {
				childid = body.get(0).getChilddocid();
			}
		}
		CFSaveDataVO data = commonForm.getSubmitData(childid);
		// When getSubmitData returns null, the save stops before the progress dialog is shown.
		if (data == null) {
			return;
		}
		progressDlg.show(false);
		// An order with a customer is worth keeping when the server can't be reached: the kept
		// request is listed by its title and its customer.
		String customer = customerName();
		// Without a customer, both theme and name are null.
		String theme = customer.length() > 0 ? customer : null;
		String name = theme == null ? null : title.getText().toString();
		new CFOrderSaveDataRequester(this, handler, progressDlg).request(clientId, comfirm, funInfo.getOrgid(), "",
				"", mainid, ordertypeId, getGpsInfo(), data, theme, name);
	}

	/** Keeps the order as a draft the order list offers again for its order type. */
	private void tempsave() {
		CFormCacheVO vo = new CFormCacheVO();
		vo.setTemplate(templateVO);
		vo.setTemplateComponentVO(templatevo);
		vo.setObjecttype(OBJECT);
		vo.setFunInfoVO(funInfo);
		vo.setTitlestr(title.getText().toString());
		// These are the ParamItems openDraft reads back; the TreeReferIds preference as it is now
		// is kept with them.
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
		// The draft is described by the current time, the title and the customer's name.
		desc.add(CacheUtils.getCurTime());
		desc.add(title.getText().toString());
		desc.add(customerName());
		if (CacheUtils.storeDataWithoutCertain(this, vo, desc, AgentOrderEditActivity.class,
				"_" + ordertypeId + "_SalesOrder")) {
			finish();
		}
	}

	@Override
	public void setmBRVActiontype() {
		// The action name the base form uses for batch refer lookups.
		mBRVActiontype = "getBatchReferRelatedValues";
	}

	@Override
	public void setmSubmitActiontype() {
		// The action name the base form uses to submit this form.
		mSubmitActiontype = "saveOrderData";
	}

	@Override
	public void setAddressActiontype() {
	}

	@Override
	public void setmCompomentId() {
		// The component id sent with the form's requests; the material picker is given the same
		// one.
		mCompomentId = "WA00053";
	}
}
