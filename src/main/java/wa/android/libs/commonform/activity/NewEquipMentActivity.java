/*
 * Form screen for component WA00053 that loads a template with initial data for a related object
 * and saves it with the action type saveCustomerRelatedData. The overridden setters supply the
 * action-type and component strings, and requests report back through the inherited handler. When
 * a child screen returns code 3 for object type 12, the header text area keyed vdef19 is cleared.
 * It is then made editable only if every competvariety_name view holds one fixed value.
 */
package wa.android.libs.commonform.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.data.CFSaveDataRequester;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.libs.commonform.view.CFTextAreaView;

public class NewEquipMentActivity extends VisitCommonFormBaseActivity {
	private TemplateComponentVO templatevo;
	private BaseTempInitDataProvider provider;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void getData() {
		getIntent();
		provider = new BaseTempInitDataProvider(this, handler,rl_funInfo, "WA00053");
		provider.getTemplateAndInit_rl("getTemplate", "getCustomerRelateObjectInitData", objectname, id, funInfo);
		
	}
	@Override
	public void submit() {
		// The child document id comes from the first body group of the template and stays empty
		// when the template or its body is missing or that group is null.
		String childid = "";
		if(templateVO!=null){
			List<ElementGroupVO4Body> body = templateVO.getBodyList();
			if(body!=null&&body.size()>0&&body.get(0)!=null)
			childid = body.get(0).getChilddocid();			
		}
		progressDlg.show(false);
		CFSaveDataRequester requester = new CFSaveDataRequester(this, "WA00053", handler);
		CFSaveDataVO saveData = commonForm.getSubmitData(childid);
		// When getSubmitData yields null, no request is made and the dialog shown above is
		// dismissed.
		if (saveData != null) {
			saveData.setActionType("saveCustomerRelatedData");
			requester.requestCForm(saveData,id, objectname,getGpsInfo(), clientId,funInfo,rl_funInfo);
		} else {
			progressDlg.dismiss();
           }
	}
	@Override
	public void delete() {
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 3&&objectType.equals("12")){
			AbsCommonFormView absView = null;
			// Stops at the first CFTextAreaView keyed vdef19; if none is found, absView holds the
			// last group's lookup, which may be a different view type or null.
			for(CommonFormGroupView groupView:commonForm.getHeaderGroupList()){
	        	absView = groupView.findViewByItemKey("vdef19");
	        	if(absView!=null&&absView instanceof CFTextAreaView){
	        		break;
	        	}
	        }
			if(absView!=null){
				absView.setDefaultValue(null, "");
				absView.setEdited(this.bIsEnableByEffectedReferValue());
			}
		}
	}
	public boolean bIsEnableByEffectedReferValue(){
		// Starts true and turns false if any header group has a competvariety_name view whose
		// value differs from the fixed id; other object types always get true.
		boolean bIsEnable = true;
		if(objectType.equals("12")){
			List<CommonFormGroupView> headerGroupList = commonForm.getHeaderGroupList();
			for(CommonFormGroupView groupView:headerGroupList){
				AbsCommonFormView customerTypeView = groupView.findViewByItemKey("competvariety_name");
				if (customerTypeView != null && !customerTypeView.getValue().getValue().equals("11111111111111111113")) {
					bIsEnable = false;
				}
			}
		}
		return bIsEnable;
	}
}
