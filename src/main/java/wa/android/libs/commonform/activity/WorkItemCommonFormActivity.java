/*
 * Loads, saves and deletes the form of a visit's work item on top of VisitCommonFormBaseActivity.
 * getData asks for the template and the init data, using the related object's function when there
 * is one. submit gathers the form's values for the first body group and sends them with
 * requestCForm. delete removes the record id. All replies go to the handler the base class holds.
 */
package wa.android.libs.commonform.activity;

import java.util.List;

import wa.android.libs.commonform.data.CFSaveDataRequester;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.SaveProvider;

/**
 * The form of a visit's work item (extras as its base reads them: "funinfo", "rl_funinfo", "type",
 * "objectname" the work item's object, "id" the visit, "title", "cusname", "isdelete"), and the
 * screen the visit forms' drafts reopen in. A work item loads its template with getWorkItemInitData
 * and saves with saveWorkItemData; a draft of a customer's equipment or competitor (made in
 * NewEquipMentActivity) saves as a record related to the customer.
 */
public class WorkItemCommonFormActivity extends VisitCommonFormBaseActivity {

	@Override
	public void getData() {
		// The related object's function is used when set; otherwise the form's own funInfo is
		// used.
		baseProvider = new BaseTempInitDataProvider(this, handler, rl_funInfo != null ? rl_funInfo : funInfo,
				mCompomentId);
		baseProvider.getTemplateAndInit("getTemplate", "getWorkItemInitData", objectname, id);
	}

	private boolean isCustomerRelated() {
		return "CustomerEquipment".equals(objectname) || "CompeteOrder".equals(objectname);
	}

	@Override
	public void submit() {
		// childid stays empty when there is no template or no body group; only the first group's
		// child doc id is used.
		String childid = "";
		if (templateVO != null) {
			List<ElementGroupVO4Body> body = templateVO.getBodyList();
			if (body != null && body.size() > 0 && body.get(0) != null) {
				childid = body.get(0).getChilddocid();
			}
		}
		CFSaveDataVO data = commonForm == null ? null : commonForm.getSubmitData(childid);
		// When the form gives no submit data, nothing is sent and no progress dialog is shown.
		if (data == null) {
			return;
		}
		progressDlg.show(false);
		// Equipment and competitor drafts save as records related to the customer; every other
		// object uses the action from saveParaData.
		data.setActionType(isCustomerRelated() ? "saveCustomerRelatedData" : saveParaData.getActiontype());
		// id goes as the main record's id, and requestCForm always submits a new record (submit
		// type "1").
		new CFSaveDataRequester(this, mCompomentId, handler).requestCForm(data, id, objectname, getGpsInfo(),
				clientId, funInfo, rl_funInfo);
	}

	@Override
	public void delete() {
		progressDlg.show(false);
		// Deleting sends "delObject" with id, and picks the function the same way getData does.
		new SaveProvider(this, handler, mCompomentId, rl_funInfo != null ? rl_funInfo : funInfo).delete("delObject",
				id, clientId, getGpsInfo());
	}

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
}
