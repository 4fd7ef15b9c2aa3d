/*
 * Requests one of four option lists for an opportunity (drop reasons, drop objects, success types,
 * next stages) and delivers the parsed lists to the caller's Handler. Each get method sends a
 * single action under component WA00053 that carries the opportunity id and org id. onRequested
 * parses every successful action into its list VO, gathers them in one map and posts one message
 * whose code depends on what succeeded. Parse errors and server-side failures are collected
 * separately and reported only when no list was parsed.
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
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.crm.opportunity.data.DropObjectListVO;
import wa.android.crm.opportunity.data.DropReasonListVO;
import wa.android.crm.opportunity.data.NextStageListVO;
import wa.android.crm.opportunity.data.SuccessTypeListVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

public class BOActionReferProvider extends WAVORequester {

	public BOActionReferProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);
	}
	
	public BOActionReferProvider(BaseActivity content, Handler handler, int msgID) {

		super(content, handler, msgID);
	}
	
	// 获取输单原因列表
	public void getDropReasonList(String iBOid){
		
		// The four get methods differ only in the action name, and the reply to each is parsed by
		// the matching branch in onRequested.
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getDropReasonList");
		actionVO.addPar("id", iBOid);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA
				, waRequestVO);
	}
	// 获取输单对象列表
	public void getDropObjectList(String iBOid){
		
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getDropObjectList");
		actionVO.addPar("id", iBOid);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA
				, waRequestVO);
	}
	// 获取成交类型列表
	public void getSuccessTypeList(String iBOid){
		
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getSuccessTypeList");
		actionVO.addPar("id", iBOid);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA
				, waRequestVO);
	}
	// 获取下一个销售阶段列表
	public void getNextStageList(String iBOid){
		
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getNextStageList");
		actionVO.addPar("id", iBOid);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA
				, waRequestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;

		Map dataMap = new HashMap();
		WAResStructVO structVO;
		Map<String, Map> data;
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		
		// Each holder stays null unless its action succeeded and parsed, and the dispatch after
		// the loop relies on that to decide what goes into the map.
		DropObjectListVO dropObjList = null;
		DropReasonListVO dropReasonList = null;
		NextStageListVO nextStageList = null;
		SuccessTypeListVO sucessTypeList = null;
		
		Map dataM;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			
			if( (resVO.flag == 0)){
				// 输单原因列表
				if("getDropReasonList".equals(actionType)){
					// Each branch expects its list under a fixed key inside the first map of the
					// first response struct. An empty response, a missing entry or a failing
					// setAttributes lands in the catch, which records the action name for
					// PART_ACTION_FAILED.
					try {
						structVO = resVO.responseList.get(0);
						data = (Map) structVO.returnValue.get(0);
						dropReasonList = new DropReasonListVO ();
						dataM = data.get("dropreasonlist");
						dropReasonList.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						e.printStackTrace();
					}
					
				}//输单对象列表
				else if("getDropObjectList".equals(actionType)){
					try {
						structVO = resVO.responseList.get(0);
						data = (Map) structVO.returnValue.get(0);
						dropObjList = new DropObjectListVO();
						dataM = data.get("dropobjectlist");
						dropObjList.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						e.printStackTrace();
					}
				}//获取成交类型列表
				else if("getSuccessTypeList".equals(actionType)){
					try {
						structVO = resVO.responseList.get(0);
						data = (Map) structVO.returnValue.get(0);
						sucessTypeList = new SuccessTypeListVO();
						dataM = data.get("successtypelist");
						sucessTypeList.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						e.printStackTrace();
					}
				}//获取下一个销售阶段列表
				else if("getNextStageList".equals(actionType)){
					try {
						structVO = resVO.responseList.get(0);
						data = (Map) structVO.returnValue.get(0);
						nextStageList = new NextStageListVO();
						dataM = data.get("nextstagelist");
						nextStageList.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						e.printStackTrace();
					}
				}
				// The success branches end here, so only failed actions reach the error text
				// below.
				continue;
			} 
			
			// desc is used when a response object exists; otherwise the text is the action name
			// plus the noDataReturn string.
			String errorDesc;
			if(resVO != null){
				errorDesc = resVO.desc;
			}else{
				errorDesc = actionType + context.getString(R.string.noDataReturn);
			}
			
			flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			
			
		}
		// The drop object list is stored under the action name getDropObjectList, while the other
		// three use their list keys, so the handler must read that exact key.
		if(dropObjList != null){
			dataMap.put("getDropObjectList", dropObjList);
		}
		if(dropReasonList != null){
			dataMap.put("dropreasonlist", dropReasonList);
		}
		if(nextStageList != null){
			dataMap.put("nextstagelist", nextStageList);
		}
		if(sucessTypeList != null){
			dataMap.put("successtypelist", sucessTypeList);
		}

		// Any parsed list posts OK, even if other actions in the same reply failed; otherwise
		// server failures win over parse errors. Example: a getDropReasonList with flag 0 but an
		// empty returnValue fails at get(0), the map stays empty and PART_ACTION_FAILED (4) is
		// sent. If nothing is parsed and nothing fails, no message is sent.
		if(dataMap.size() > 0){
			handler.sendMessage(makeMessage(OK, dataMap));
		}else if(flagpartExceptionvo.getFlagmessageList().size() != 0){
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
		}
		else if (partExceptionvo.getMessageList().size() != 0) {
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));	
		}
	}

	@Override
	public void onRequestFailed(int code) {
		// On a transport failure the code is passed in arg1 of a -10 message.
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	
	/**
	 * OK is 0 here, unlike in the other providers, so handlers shared with them must tell the
	 * codes apart.
	 */
	public static final int MSG_CHANNEL_FAILED = -1;
	public final int OK = 0;
	public final int PART_ACTION_FAILED = 4;
	public final int FLAG_PART_ACTION_FAILED = 5;
	public static int getMsgChannelFailed() {
		return MSG_CHANNEL_FAILED;
	}
	public int getOK() {
		return OK;
	}
	public int getPART_ACTION_FAILED() {
		return PART_ACTION_FAILED;
	}
	public int getFLAG_PART_ACTION_FAILED() {
		return FLAG_PART_ACTION_FAILED;
	}
	
	private String objectType;
	
	private FunInfoVO funInfo;
	
	
}
