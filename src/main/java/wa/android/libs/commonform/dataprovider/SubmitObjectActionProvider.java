/*
 * Builds and sends one "submitObjectAction" request for a business object, then turns the server's
 * reply into Handler messages. submitObjectAction fills the action's plain parameters, plus two
 * one-row parameter groups for GPS position and function info. It posts the action under component
 * WA00053. The base requester calls back onRequested with the answered request, or onRequestFailed
 * with an error code. Results go to the Handler as OK, PART_ACTION_FAILED or -10 messages.
 */
package wa.android.libs.commonform.dataprovider;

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
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;

/**
 * Both callbacks report only through the inherited handler, using the message codes below.
 */
public class SubmitObjectActionProvider extends WAVORequester{

	protected String compomentId = "WA00053";

	public final int OK = 2;

	public final int PART_ACTION_FAILED = 5;

	public final int FLAG_PART_ACTION_FAILED = 4;

	public SubmitObjectActionProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);
	}

	public void submitObjectAction(String clientid,String objecttype,String actiontype,String id,GpsInfoVO gpsInfo,FunInfoVO funInfo){
		 WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("submitObjectAction");
		 actionVO.addPar("id", id);
		 actionVO.addPar("clientid", clientid);
		 actionVO.addPar("actiontype", actiontype);
		 // Stays empty when objecttype parses to a number outside 1–8. A non-numeric objecttype
		 // makes Integer.parseInt throw NumberFormatException before anything is sent. Example:
		 // "4" maps to Bnsopportunity.
		 String name = "";
		 // map the numeric object type to the server-side object name
		 switch(Integer.parseInt(objecttype)) {
		     case 1:
		    	name = "Customer";
		    	break;
		     case 2:
		    	name = "Lead";
		    	break;
		     case 3:
		    	name = "Contact";
		    	break;
		     case 4:
		    	name = "Bnsopportunity";
		    	break;
		     case 5:
		    	name = "Action";
		    	break;
		     case 6:
		    	name = "CForm";
		    	break;
		     case 7:
		    	name = "ServiceOrder";
		    	break;
		     case 8:
		    	 name = "ReceiptOrder";
		    	 break;
		    
		 }
		 actionVO.addPar("objecttype", name);
		 // gpsInfo and funInfo are dereferenced directly, so both must be non-null. Each group is
		 // a list holding exactly one row.
		 WAParValueVO paramVO = new WAParValueVO();
		 paramVO.addField("jlongitude", gpsInfo.getJlongitude());
		 paramVO.addField("helevation", gpsInfo.getHelevation());
		 paramVO.addField("wlatitude", gpsInfo.getWlatitude());
		 WAParValueList paramListVO = new WAParValueList();
		 paramListVO.addItem(paramVO);
		 WAParameterExt waParameterExt = WAParameterExt.newWAParameterGroup("gpslocation", paramListVO);
		 actionVO.addPar(waParameterExt);
		 WAParValueVO param = new WAParValueVO();
		 param.addField("orgid", funInfo.getOrgid());
		 param.addField("funcode", funInfo.getFuncode());
		 param.addField("bnstype", funInfo.getBnstype());
		 param.addField("winid", funInfo.getWinid());
		 // subbnstype is always sent as an empty string, whatever funInfo holds.
		 param.addField("subbnstype", "");
		 WAParValueList paramList = new WAParValueList();
		 paramList.addItem(param);
		 WAParameterExt waParameter = WAParameterExt.newWAParameterGroup("funinfo", paramList);
		 actionVO.addPar(waParameter);
		 
		 // Passing this as the callback routes the reply to onRequested or onRequestFailed below.
		 request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, compomentId , actionVO, this);
	        
	}

	
	@Override
	public void onRequested(WARequestVO vo) {
		
		List<WAReqActionVO> listAction = vo.getReqComponentVO(compomentId).actionList;
		Map<String,Object> dataMap = new HashMap<String,Object>();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// Sends one OK message per successful action, carrying the shared dataMap.
			if (resVO != null && resVO.flag ==0) {
				
				handler.sendMessage(makeMessage(OK, dataMap));
			}
			else {
				String errorDesc = null;
				if (resVO!=null) {
					errorDesc = resVO.desc; 
				}
				else {
					errorDesc = actionType + context.getString(R.string.noDataReturn);
				}
				// A null response is reported as the action type followed by the localized no-data
				// text.
				flagpartExceptionvo.getFlagmessageList().add(errorDesc); 
				
			}
		}
		
		// Runs after the loop, so a reply mixing successful and failed actions produces both OK
		// and PART_ACTION_FAILED messages.
		if(flagpartExceptionvo.getFlagmessageList().size()!= 0) {
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
		}
		
	}

	@Override
    public void onRequestFailed(int code) {
        // -10 marks a transport failure, with the requester's error code carried in arg1.
        Message msg = makeMessage(-10, null);
        msg.arg1 = code;
        handler.sendMessage(msg);
    }
}
