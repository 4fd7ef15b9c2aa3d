/*
 * Sends a state-change action for one opportunity to the server and reports each returned result
 * to the caller's Handler. submitBOAction builds a single submitBOAction action under component
 * WA00053, with parameters chosen by the action type. onRequested turns each action in the reply
 * into an OK or FLAG_PART_ACTION_FAILED message. onRequestFailed forwards the failure code in arg1
 * of a -10 message.
 */
package wa.android.crm.opportunity.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.data.BOReferItem;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

public class BOActionProvider extends WAVORequester{

	public BOActionProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);
	}
	
	public BOActionProvider(BaseActivity content, Handler handler, int msgID) {

		super(content, handler, msgID);
	}
	
	/**
	 * The action type picks a parameter group. doPromote sends promoteobject with stageid from
	 * itemlist[0], and shutSuccess sends successobject with note, successtype from itemlist[0] and
	 * date. shutFailed sends failedobject with dropobject from itemlist[0], dropreason from
	 * itemlist[1], note and date, while doActive and pushPreOrder add none. So itemlist needs one
	 * element, or two for shutFailed, and action.getType() must not be null.
	 */
	public void submitBOAction(String iBOid, BOAction action, List<BOReferItem> itemlist, String note ,String date){
		
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("submitBOAction");
		
		if(action.getType().equals("doPromote")){
			WAParValueVO  paramVO = new WAParValueVO();
			paramVO.addField("stageid", itemlist.get(0).getId());
			WAParValueList paramListVO = new WAParValueList();
			paramListVO.addItem(paramVO);
			WAParameterExt   waParameterExt = WAParameterExt.newWAParameterGroup("promoteobject", paramListVO);
			actionVO.addPar(waParameterExt);
			
		}else if(action.getType().equals("shutSuccess")){
			WAParValueVO  paramVO = new WAParValueVO();
			paramVO.addField("note", note);
			paramVO.addField("successtype", itemlist.get(0).getId());		
			paramVO.addField("successdate", date);
			WAParValueList paramListVO = new WAParValueList();
			paramListVO.addItem(paramVO);
			WAParameterExt   waParameterExt = WAParameterExt.newWAParameterGroup("successobject", paramListVO);
			actionVO.addPar(waParameterExt);
			
		}else if(action.getType().equals("shutFailed")){  
			WAParValueVO  paramVO = new WAParValueVO();
			paramVO.addField("dropobject", itemlist.get(0).getId());
			paramVO.addField("dropreason", itemlist.get(1).getId());		
			paramVO.addField("note", note);
			paramVO.addField("faileddate", date);
			WAParValueList paramListVO = new WAParValueList();
			paramListVO.addItem(paramVO);
			WAParameterExt   waParameterExt = WAParameterExt.newWAParameterGroup("failedobject", paramListVO);
			actionVO.addPar(waParameterExt);
			
		}else if(action.getType().equals("doActive")){

		}else if(action.getType().equals("pushPreOrder")){
			
		}
		// Every type also carries id, type, a fixed clientid and the organisation id from
		// Constants.
		actionVO.addPar("id", iBOid);
		actionVO.addPar("type", action.getType());
		actionVO.addPar("clientid", "123");
		actionVO.addPar("orgid", Constants.getOrgId(context));
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA
				, waRequestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		
		// Each action in the reply posts its own message, so one request can post several messages
		// to the handler. Flag 0 means success and posts OK with an empty map.
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			
			if( (resVO.flag == 0)){
				handler.sendMessage(makeMessage(OK, dataMap));
				continue;
			}
			
			// This fallback text is replaced by resVO.desc whenever it can be read, even when desc
			// is null.
			String errorDesc = actionType + context.getString(R.string.noDataReturn);
			
			try{
				errorDesc = resVO.desc;
			}catch(Exception e){
				
			}
			
			// The failure list builds up across the actions of this reply, so the flagexception
			// entry holds every failure seen so far.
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
	 * These are the codes the handler compares against. Their values differ from the other
	 * providers', which use 0/4/5 and 110/9/10.
	 */
	public static final int MSG_CHANNEL_FAILED = -1;
	public final int OK = 3;
	public final int PART_ACTION_FAILED = 9;
	public final int FLAG_PART_ACTION_FAILED = 10;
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
	
}
