/*
 * Changes the login password: the user types the old password and the new one twice, and a submit
 * tap sends a modifyPwd request to the server under component WA00053. A successful reply updates
 * the saved login password to the new value and closes the screen; a failed one shows the server's
 * description.
 */
package wa.android.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener,RequestListener{

	private EditText pwdOG;
	private EditText pwdNew;
	private EditText pwdAg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initView();
	}
	
	private void initView(){
		TextView view = (TextView) findViewById(R.id.common_title_crm_title);
		view.setText(com.galnovex.utils.R.string.settings_changePassword);
		View backBtn = findViewById(R.id.common_title_crm_bkbtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		pwdOG = (EditText) findViewById(R.id.pwdOG);
		pwdNew = (EditText) findViewById(R.id.pwdNew);
		pwdAg = (EditText) findViewById(R.id.pwdAg);
		
		findViewById(com.galnovex.utils.R.id.submit).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.galnovex.utils.R.id.submit:
			// Old and new must be non-empty; the repeat field is only checked by the equality test
			// below.
			if (pwdNew.getText().toString().equals("") || pwdOG.getText().toString().equals("")) {
				toastMsg(R.string.settings_pwdNull);
				return;
			}
			if (!pwdNew.getText().toString().equals(pwdAg.getText().toString())) {
				toastMsg(R.string.settings_pwdError);
				return;
			}
			WAReqActionVO mPwd = WAReqActionVO.createCommonActionVO("modifyPwd");
			mPwd.addPar("oldpwd", pwdOG.getText().toString());
			mPwd.addPar("newpwd", pwdNew.getText().toString());
			WARequestVO rVO = new WARequestVO(this);
			rVO.addWAActionVO("WA00053", mPwd);
			showProgress(false);
			request(Constants.getServerAddress(this)+ "/servlet/waservlet", rVO);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequested(WARequestVO vo) {
		hideProgress();
		List<WAReqActionVO> listAction=  vo.getReqComponentVO("WA00053").actionList;
		for (WAReqActionVO action : listAction) {
	      try{
	    	  WAResActionVO resVO=action.resActionVO;
	    	  final String actionType=action.getActiontype();
	    	  // On success the new password is read back from its field and written to
	    	  // SavedLoginConfig between prepair2Modify and commitModify.
	    	  if (resVO.flag==0) {
		    	  List<WAResStructVO> listStruct= resVO.responseList;
				  WAResStructVO structVO=listStruct.get(0);
				  Map  map= (Map) structVO.returnValue.get(0);
				  if (actionType == "modifyPwd") {
					toastMsg(R.string.settings_pwd_succeed);
					SavedLoginConfig config = SavedLoginConfig.getInstance(this);
					config.prepair2Modify(this);
					config.setPassword(pwdNew.getText().toString());
					config.commitModify();
		    		finish();
				}
			}else {
				if(resVO.desc!=null){
					toastMsg(resVO.desc);
				}
			  }
	      }catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onRequestFailed(int failedCode) {
		// Only hides the progress; the fields keep their input for another try.
		hideProgress();
	}
	

}
