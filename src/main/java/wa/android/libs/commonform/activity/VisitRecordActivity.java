/*
 * Visit-result form built on the visit common-form base: it loads its template with component id
 * "WA00053", submits the filled form with the "submitVisitRecordData" action, and on success
 * returns result code 22 carrying the saved visit status. Its draft save matches the base version
 * except that no activity class is stored with the entry.
 */
package wa.android.libs.commonform.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.localstorage.CacheUtils;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.localstorage.StorageVO;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.ItemCollectVO;
import wa.android.libs.commonform.data.SaveCFVOSuc;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.SaveProvider;

public class VisitRecordActivity extends VisitCommonFormBaseActivity {

	@Override
	public void getData() {
		baseProvider = new BaseTempInitDataProvider(this,handler,funInfo,"WA00053");
		// The function info type is set to "1" before the template and initial data are requested
		// for this id.
		funInfo.setType("1");
		baseProvider.getTemplateAndInit("getTemplate", "getVisitRecordInitData", "Action", id);
	}
	@Override
	public void submit() {
		// The child document id comes from the first body group of the template; it stays empty
		// when there is no template or body.
		String childid ="";
		if(this.templateVO!=null){
			List<ElementGroupVO4Body> body = this.templateVO.getBodyList();
			if(body!=null&&body.size()>0&&body.get(0)!=null){
				childid= body.get(0).getChilddocid();
			}
		}
		progressDlg.show(false);
		final SaveProvider submit = new SaveProvider(this, handler, mCompomentId, funInfo);
		CFSaveDataVO submitData = commonForm.getSubmitData(childid);
		if (submitData != null) {
			// Each submit gets a new client id from the current time in milliseconds.
			clientId = String.valueOf(System.currentTimeMillis());
			submit.submit("submitVisitRecordData", id, clientId, getGpsInfo(), submitData);
		}else{
			progressDlg.dismiss();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs after the base setup, so this title and button text replace the ones set there.
		super.onCreate(savedInstanceState);
		title.setText("拜访结果");
		submitButton.setText("提交");
	}
	@Override
	public void delete() {
	}
	
	@Override
	public void setmSubmitActiontype() {
		mBRVActiontype = "getBatchReferRelatedValues";
	}
	
	@Override
	public void setmBRVActiontype() {
	}
	@Override
	public void setmCompomentId() {
		this.mCompomentId = "WA00053";
	}
	@Override
	public void setAddressActiontype() {
	}
	@Override
	protected void saveSucess(Map<?,?> map) {
		super.saveSucess(map);
		if(storageVO !=null){
			storageVO=null;
			LocalStorageUtil.deleteVO(VisitRecordActivity.this,dataItem);
		}
		SaveCFVOSuc saveformdata = (SaveCFVOSuc)map.get("saveformdata");
		String state = "";
		if(saveformdata != null){
			List<ItemCollectVO> list = saveformdata.getList();
			if (list != null && list.size() > 0) {
				for(ItemCollectVO item:list){
					if ("visitstatus".equals(item.getKey())) {
						state=item.getValue();
						break;
					}
				}
				
			}
		}
		
		
		// The caller gets back its own position extras, which default to -1, along with the status
		// and the type "VisitAction".
		Intent i = new Intent();
		i.putExtra("position", getIntent().getIntExtra("position", -1));
		i.putExtra("clickposition", getIntent().getIntExtra("clickposition", -1));
		i.putExtra("state", state);
		i.putExtra("type", "VisitAction");
		setResult(22, i);
		finish();
		
	}
	
	@Override
	public void tempsave() {
		storageVO = new StorageVO();
		storageVO.setTemplate(templateVO);
		storageVO.setEventid(id);
		storageVO.setWorkitemname(objectname);
		storageVO.setObjecttype(objectType);
		storageVO.setIsedit(isedit);
		storageVO.setIshavesub(ishavesub);
		storageVO.setFunInfoVO(funInfo);
		storageVO.setRl_funInfo(rl_funInfo);
		storageVO.setGpsInfoVO(gpsInfo);
		commonForm.getStorageData(storageVO);
		List<String> descList=null;
		if(dataItem==null){
			descList = new ArrayList<String>();
			descList.add(CacheUtils.getCurTime());
			descList.add(title.getText().toString());
			descList.add(getIntent().getStringExtra("cusname"));
			
		}else {
			descList = dataItem.getDescData();
		}
		String key = id +"_"+objectname+"_"+funInfo.getFuncode();
		CacheUtils.storeDataWithoutCertain(VisitRecordActivity.this,storageVO,descList ,
				key);
		finish();

	}
}
