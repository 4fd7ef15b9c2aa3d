/*
 * Builds a "saveOrderData" request under component WA00053 that carries the form's save list, the
 * order identifiers and the GPS parameters, sends it to the configured servlet, and turns the
 * reply into handler messages. request stores the built request and two labels in fields before
 * sending. onRequestFailed reads those fields later to serialize the same request into a local
 * cache, so they must be set first. onRequested checks each action's flag: 0 parses the saved form
 * data, 2 asks for confirmation, a negative flag takes the failure path, and anything else records
 * an error text.
 */
package wa.android.crm.agentorder.dataprovider;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import wa.android.common.App;
import wa.android.common.activity.BaseActivity;
import wa.android.common.dialog.LoadingDialog;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.cache.CacheUti;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.SaveCFVOSuc;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.salesorder.R;

public class CFOrderSaveDataRequester extends WAVORequester {
	/**
	 * Message codes for the handler: OK carries the parsed save result under "saveformdata", and
	 * NEED_COMFIRM carries the server's description as the message object.
	 */
	public final static int	OK = 2;
	public final static int PART_ACTION_FAILED = 4;
	public final static int FLAG_PART_ACTION_FAILED = 8;
	public final static int MSG_CHANNEL_FAILED = -1;
	public final static int NEED_COMFIRM = 102;
	private WARequestVO requestVO;
	private LoadingDialog progress;
	private String eventTheme;
	private String workitemName;
	
	public CFOrderSaveDataRequester(BaseActivity context, Handler handler,LoadingDialog prog) {
		super(context, handler,100);
		progress = prog;
	
	}
	
	/**
	 * gpsinfVO and data are dereferenced to build parameters, so both must be non-null, and
	 * comfirm is sent as the "iscomfirm" parameter.
	 */
	public void request(String clientid,String comfirm,String orgid,
			String orderid,String workid,String mainid ,String ordertype,GpsInfoVO gpsinfVO,CFSaveDataVO data,
			String eventTheme,String workitemName) {
		WARequestVO reqVO = new WARequestVO(this);
		
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("saveOrderData");
		reqVO.addWAActionVO("WA00053", actionVO);
		
		WAParameterExt savelist = data.toSaveCFList();
		actionVO.addPar(savelist);
		
		actionVO.addPar("clientid", clientid);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("iscomfirm", comfirm);
		actionVO.addPar(gpsinfVO.getParams("gpslocation"));
		actionVO.addPar("orderid", orderid);
		actionVO.addPar("workitemid", workid);
		actionVO.addPar("mainid", mainid);
		actionVO.addPar("ordertype",ordertype);
		
		// The request and both labels are kept before sending because onRequestFailed caches
		// requestVO only when eventTheme and workitemName are non-null.
		requestVO = reqVO;
		this.eventTheme = eventTheme;
		this.workitemName = workitemName;
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA,reqVO);
	}
	
	/**
	 * flag为0则成功，flag为2需要确认，flag小于0则失败
	 */
	@Override
	public void onRequested(WARequestVO reqVO) {
		List<WAReqActionVO> listAction = reqVO.getReqComponentVO("WA00053").actionList; 
		
		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		SaveCFVOSuc rra = null;
		for(WAReqActionVO action : listAction){
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			if(resVO != null && resVO.flag == 0) {
				//保存表单数据
				try {
					WAResStructVO struct = (WAResStructVO) resVO.responseList.get(0);
					//由于返回的结构体是以Object的形式传回来的，所以强转一下
					Map<String,Map> data = (Map) struct.returnValue.get(0);
					rra = new SaveCFVOSuc();
					rra.setAttributes(data.get("saveformdata"));
					
				} catch (Exception e) {
					partExceptionvo.getMessageList().add(actionType+" ");
					e.printStackTrace();
				}
			}else if(resVO != null && resVO.flag == 2){
				// A confirmation reply only posts NEED_COMFIRM and keeps looping, so later actions
				// are still processed and a result message may follow.
				handler.sendMessage(handler.obtainMessage(NEED_COMFIRM, resVO.desc));
			}else if(resVO != null && resVO.flag < 0){
				// A negative flag stops the loop and goes to onRequestFailed, so no result message
				// is sent from this method.
				onRequestFailed(PART_ACTION_FAILED);
				return;
			}else {
				String errorDesc;
				if(resVO!=null){
					errorDesc = resVO.desc;
				}else{
					// With no response at all, the error text is the action type followed by the
					// noDataReturn string.
					errorDesc =actionType+ context.getResources().getString(R.string.noDataReturn);
				}
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			}
		}
		if(rra != null)
			dataMap.put("saveformdata", rra);
		
		// dataMap holds at most the one save result, so size 1 means the save parsed, and OK wins
		// even when error lists are non-empty; if nothing was collected, for example only a flag 2
		// reply, no message is sent.
		if(dataMap.size() == 1){
			handler.sendMessage(makeMessage(OK,dataMap));
		}else if(flagpartExceptionvo.getFlagmessageList().size() != 0){
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED,dataMap));
		} else if(partExceptionvo.getMessageList().size()!=0){
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED,dataMap));
		}
	}

	@Override
	public void onRequestFailed(int errorCode) {
		// With both labels set, the runnable runs on the handler's thread and caches the request
		// JSON with the app version and a list of current time, work item name and theme. It then
		// dismisses the progress dialog even if serializing fails; otherwise only the empty
		// message -10 is posted.
		if(workitemName != null && eventTheme != null)
			handler.post(new Runnable() {
				public void run() {
					try {
						App app = ((App) context.getApplication());
						int[] ver = app.getAppVersion();
						List<String> list = new ArrayList<String>();
						list.add(CacheUti.getCurTime());
						list.add(workitemName);
						list.add(eventTheme);
						String jsonstring = requestVO.toJSONData().toString();
						CacheUti.saveData2(context, ver, jsonstring, list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					progress.dismiss();
				}
			});
		else
			handler.sendEmptyMessage(-10);
	}

}
