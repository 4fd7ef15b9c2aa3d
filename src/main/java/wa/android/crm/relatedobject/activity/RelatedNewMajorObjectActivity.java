/*
 * Builds the create form for a record related to a main record and saves it under that record.
 * When no template is passed in, initData assembles one from a getTemplate action and an init-data
 * action for the related object before calling the parent's initData. save takes the first body
 * group's child document id, checks the form and sends it with both function infos.
 * bIsEnableByEffectedReferValue compares the template's default refer values with fixed keys.
 */
package wa.android.crm.relatedobject.activity;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.libs.commonform.data.CFSaveDataRequester;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.ElementGroupVO4Header;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;

/**
 * A new record related to a main record (a customer's contact, equipment, competitor…): the record
 * form for the related object "objectname" under the main record "mainid" (extras; "mainfuninfo" the
 * main record's function, "funinfo" the related object's, "relatedObjActiontype" its init action,
 * default getCustomerRelateObjectInitData, or a ready "templatevo"). Saves with
 * saveCustomerRelatedData. Some free-text fields can only be filled when their refer holds the
 * "other" choice: equipment "otherdevicetype", competitor "def20"/"def19", competitive variety "vdef19".
 */
public class RelatedNewMajorObjectActivity extends CustomerNewFormActivity {

	private static final String OTHER_DEVICE = "11111111111111111111";

	private static final String OTHER_COMPETITOR = "11111111111111111112";

	private static final String OTHER_PRODUCT = "11111111111111111113";

	/**
	 * Never null after initData, because a missing extra becomes an empty string; it goes to the
	 * save request.
	 */
	private String mainid;

	/**
	 * Taken from "mainfuninfo" only when that extra is a FunInfoVO; otherwise set from funInfo
	 * once super.initData has returned.
	 */
	private FunInfoVO mainFunInfo;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		objectname = intent.getStringExtra("objectname");
		mainid = intent.getStringExtra("mainid") == null ? "" : intent.getStringExtra("mainid");
		Serializable main = intent.getSerializableExtra("mainfuninfo");
		mainFunInfo = main instanceof FunInfoVO ? (FunInfoVO) main : null;
		// A template supplied by the caller is used as it is. Without objectname no template is
		// built, and super.initData runs on the intent unchanged.
		if (intent.getSerializableExtra("templatevo") == null && objectname != null) {
			// The related object's template and its init data (a new record: no id).
			FunInfoVO fun = intent.getSerializableExtra("funinfo") instanceof FunInfoVO
					? (FunInfoVO) intent.getSerializableExtra("funinfo") : mainFunInfo;
			// fun is the "funinfo" extra when that is a FunInfoVO, otherwise mainFunInfo, which
			// may itself be null.
			TemplateComponentVO templatevo = new TemplateComponentVO();
			TemplateActionVO ta = new TemplateActionVO();
			ta.setActionType("getTemplate");
			ta.setObjecttype(objectname);
			ta.setFunInfo(fun);
			templatevo.addAction(ta);
			TemplateActionVO ia = new TemplateActionVO();
			String init = intent.getStringExtra("relatedObjActiontype");
			ia.setActionType(init == null ? "getCustomerRelateObjectInitData" : init);
			ia.setObjecttype(objectname);
			ia.setId("");
			ia.setFunInfo(fun);
			templatevo.addAction(ia);
			intent.putExtra("templatevo", templatevo);
		}
		super.initData();
		// Runs after super.initData, so the fallback takes funInfo as it stands at that point.
		if (mainFunInfo == null) {
			mainFunInfo = funInfo;
		}
	}

	@Override
	protected String getSaveActionType(String objectType) {
		// Ignores objectType: every save from this screen uses the same action type.
		return "saveCustomerRelatedData";
	}

	/** Saves the new related record under the main record. */
	@Override
	protected void save() {
		// Stays empty when there is no template, no body group or a null first group; only the
		// first body group's child document id is used.
		String childid = "";
		if (templateVO != null) {
			List<ElementGroupVO4Body> body = templateVO.getBodyList();
			if (body != null && body.size() > 0 && body.get(0) != null) {
				childid = body.get(0).getChilddocid();
			}
		}
		CFSaveDataVO data = commonForm.getSubmitData(childid);
		// A null submit or a failed expression check returns before the progress dialog opens, so
		// nothing is sent.
		if (data == null || !bItemsMatchRegularExpression(data)) {
			return;
		}
		progressDlg.show(false);
		data.setActionType(getSaveActionType(objectType));
		// Passes the form data with mainid, objectname, GPS info, clientId and both function
		// infos; the reply goes to handler.
		new CFSaveDataRequester(this, "WA00053", handler).requestCForm(data, mainid, objectname, getGpsInfo(),
				clientId, mainFunInfo, funInfo);
	}

	/**
	 * Whether the "other" free-text field of this object may be filled: only when its refer holds
	 * the "other" choice (equipment type, competitor, competitor product or competitive variety).
	 */
	public boolean bIsEnableByEffectedReferValue() {
		// Matched on objectname first, then on objectType. Any other object returns true, so its
		// field is always enabled. For CompeteOrder, either the competitor or the product holding
		// the "other" key is enough.
		if ("CustomerEquipment".equals(objectname)) {
			return OTHER_DEVICE.equals(referPk("devicetype_refname"));
		}
		if ("CompeteOrder".equals(objectname)) {
			return OTHER_COMPETITOR.equals(referPk("competitor_name"))
					|| OTHER_PRODUCT.equals(referPk("pk_cptprod_name"));
		}
		if ("12".equals(objectType)) {
			return OTHER_PRODUCT.equals(referPk("competvariety_name"));
		}
		return true;
	}

	/** The picked value of a refer of the template, as the form starts with it. */
	private String referPk(String itemKey) {
		// Searches header groups before body groups and returns the first match. It returns null
		// when the template or the key is missing, which makes the callers' equals checks false.
		if (templateVO == null) {
			return null;
		}
		if (templateVO.getHeaderList() != null) {
			for (ElementGroupVO4Header group : templateVO.getHeaderList()) {
				String pk = pkIn(group == null ? null : group.getElements(), itemKey);
				if (pk != null) {
					return pk;
				}
			}
		}
		if (templateVO.getBodyList() != null) {
			for (ElementGroupVO4Body group : templateVO.getBodyList()) {
				String pk = pkIn(group == null ? null : group.getElements(), itemKey);
				if (pk != null) {
					return pk;
				}
			}
		}
		return null;
	}

	/**
	 * Stops at the first element whose item key matches, even when its default refer PK is null.
	 * referPk then goes on to the next group.
	 */
	private static String pkIn(List<ElementDataVO> elements, String itemKey) {
		if (elements != null) {
			for (ElementDataVO element : elements) {
				if (itemKey.equals(element.getItemKey())) {
					return element.getDefaultReferPK();
				}
			}
		}
		return null;
	}
}
