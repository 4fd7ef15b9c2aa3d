/*
 * Requests a customer's credit sum for an organization with a single "getCreditSum" action under
 * component WA00053, and turns the reply into one handler message. A parsed CreditSumList is sent
 * as ACTION_OK under "creditsumItemList". Failing that, server error texts produce
 * FLAG_PART_ACTION_FAILED and parse failures produce PART_ACTION_FAILED.
 */
package wa.android.crm.agentorder.dataprovider;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.data.CreditSumList;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.salesorder.R;

public class GetCreditSumProvider extends WAVORequester{

	/**
	 * These codes are instance fields, so a handler needs a provider instance to compare incoming
	 * message codes against them.
	 */
	public final int ACTION_OK = 101;
	public final int PART_ACTION_FAILED = -100;
	public final int FLAG_PART_ACTION_FAILED = -101;
	
	private final String ACTION_TYPE1 = "getCreditSum";
	private final String componentId = "WA00053";
	private static final String TAG = GetCreditSumProvider.class.getSimpleName();
	

	/**
	 * Uses action code 100, the same default as the other requesters here.
	 */
	public GetCreditSumProvider(BaseActivity context, Handler handler) {
		super(context, handler,100);
	}

	public GetCreditSumProvider(BaseActivity context, Handler handler,int action) {
		super(context, handler,action);
	}

	
	/**
	 * orgid 公司ID<br>
	 * customerid客户ID
	 */
	public void getCreditSum(String orgid,String customerid){
		WARequestVO reqVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_TYPE1);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("customerid", customerid);
		reqVO.addWAActionVO(componentId, actionVO);
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA,reqVO);
	}
	
	@Override
	public void onRequested(WARequestVO reqVO) {

		List<WAReqActionVO> listAction = reqVO.getReqComponentVO(componentId).actionList; 
		
		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		CreditSumList creditSumItemList = null;
		for(WAReqActionVO action : listAction){
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// Only flag 0 counts as success; every other flag falls to the error branch, with no
			// special handling of confirmation or negative flags.
			if(resVO.flag == 0){
				if(ACTION_TYPE1.equals(actionType)){
					//获取用户信用额度
					try {
						WAResStructVO struct = (WAResStructVO) resVO.responseList.get(0);
						//由于返回的结构体是以Object的形式传回来的，所以强转一下
						Map<String,Map> data = (Map) struct.returnValue.get(0);
						creditSumItemList = new CreditSumList();
						// The credit data sits under "creditsum" in the first return value of the
						// first response struct, and a missing or mistyped structure lands in the
						// catch.
						creditSumItemList.setAttribute(data.get("creditsum"));
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType+" ");
						e.printStackTrace();
					}
				}
			}else {
				// The default text is the action type plus the noDataReturn string; it is replaced
				// by the server's description, and the empty catch keeps the default if reading it
				// throws.
				String errorDesc = actionType+context.getResources().getString(R.string.noDataReturn);
				try {
					errorDesc = resVO.desc;
				} catch (Exception e) {
				
				}
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			}
		}
		// A parsed credit sum takes priority over any recorded errors; if nothing was parsed and
		// no error was recorded, no message is sent at all.
		if(creditSumItemList != null){
			dataMap.put("creditsumItemList", creditSumItemList);
			handler.sendMessage(makeMessage(ACTION_OK,dataMap));
		}else if(flagpartExceptionvo.getFlagmessageList().size() != 0){
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED,dataMap));
		} else if(partExceptionvo.getMessageList().size()!=0){
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED,dataMap));
		}
	}
	
}
