/*
 * Submits a new estimated completion time for one opportunity and reports the result to the
 * caller's Handler. submitDelay sends a single modifyBOEstimatedCompletionTime action under
 * component WA00053. onRequested posts OK (110) for each successful action and
 * FLAG_PART_ACTION_FAILED, with the collected messages, for each failed one.
 */
package wa.android.crm.opportunity.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

/**
 * 商机管理--延迟
 *
 */

public class BODelayProvider extends WAVORequester {
	
	public BODelayProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);
	}
	
	public BODelayProvider(BaseActivity content, Handler handler, int msgID) {

		super(content, handler, msgID);
	}
	
	private final String actionType = "modifyBOEstimatedCompletionTime";
	
	public void submitDelay(String boId, String delayDate){
		
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO(actionType);
		
		actionVO.addPar("id", boId);
		actionVO.addPar("estimatedtime", delayDate);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		// Adding a long to a String concatenates, so the id is the millisecond digits followed by
		// boId; for example 1000 and "B7" give "1000B7".
		String clientId = String.valueOf(System.currentTimeMillis() + boId);
		actionVO.addPar("clientid", clientId);
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA
				, waRequestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			// This local, read from the reply, shadows the actionType field.
			String actionType = action.getActiontype();
			
			if( (resVO.flag == 0)){
				try {
					handler.sendMessage(makeMessage(OK, dataMap));
				} catch (Exception e) {
					partExceptionvo.getMessageList().add(actionType + " ");
					e.printStackTrace();
				}
				continue;
			}
			
			// This fallback text is replaced by resVO.desc whenever it can be read, even when desc
			// is null.
			String errorDesc = actionType + context.getResources().getString(R.string.noDataReturn);
			
			try{
				errorDesc = resVO.desc;
			}catch(Exception e){
				
			}
			
			// The failure list builds up across the actions of this reply, so each posted
			// flagexception entry holds every failure seen so far.
			flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			if(flagpartExceptionvo.getFlagmessageList().size() != 0) {
				dataMap.put("flagexception", flagpartExceptionvo);
				handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
				continue;
			}else if (partExceptionvo.getMessageList().size() != 0) {
				dataMap.put("exception", partExceptionvo);
				handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
			}
		}
	}

	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
	
	/**
	 * OK is 110 here, while the two failure codes match BOActionProvider's values.
	 */
	public static final int MSG_CHANNEL_FAILED = -1;
	public final int OK = 110;
	public final int PART_ACTION_FAILED = 9;
	public final int FLAG_PART_ACTION_FAILED = 10;
	
}
