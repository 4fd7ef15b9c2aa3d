/*
 * Builds and posts WA00053 requests that load one order's detail together with its available
 * actions, load detail lines filtered by key/value parameters, or delete an order with a GPS
 * location. Each request goes to the server address plus the WA servlet path through the inherited
 * request method. The reply comes back in onRequested, which walks every action's result and turns
 * it into handler messages. Parsed detail goes out as a ShowFormDataVO under "showformdata" and
 * the action list as an ActionListVO under "avo", both in one ACTION_OK message; a transport
 * failure goes out as code -10 with the error code in arg1.
 */
package wa.android.crm.agentorder.dataprovider;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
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
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.data.ActionListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.salesorder.R;

public class OrderDetailProvider extends WAVORequester {

	/**
	 * Handler what codes; PART_ACTION_FAILED (9) and FLAG_PART_ACTION_FAILED (10) match the values
	 * the other providers in this package use.
	 */
	public static final int ACTION_OK = 0;
	public static final int PART_ACTION_FAILED = 9;
	public static final int FLAG_PART_ACTION_FAILED = 10;
	public static final int DEL_OK = 3;
	/**
	 * onRequested looks actions up by this same id, so requests and replies must share it.
	 */
	private final String COMPONENT_ID = "WA00053";
	private final String ACTION_TYPE = "getOrderDetail";
	private final String ACTION_TYPE2 = "getOrderDetailDetail";
	private final String ACTION_TYPE3 = "delOrder";
	private final String TAG = "OrderDetailProvider";

	public OrderDetailProvider(BaseActivity context, Handler handler, int msgWhat) {
		super(context, handler, msgWhat);
	}

	/**
	 * Both actions travel in one request, so one reply carries the detail and the action list, and
	 * onRequested can send them together in a single ACTION_OK map.
	 */
	public void getOrderDetail(String id, String orgid, String maxrows) {
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_TYPE);
		actionVO.addPar("id", id);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("maxrows", maxrows);
		waRequestVO.addWAActionVO(COMPONENT_ID, actionVO);
		//获得actionlist
		WAReqActionVO actionVO2 = WAReqActionVO.createCommonActionVO("getOrderActionList");
		actionVO2.addPar("orgid", orgid);
		actionVO2.addPar("id", id);
		waRequestVO.addWAActionVO(COMPONENT_ID, actionVO2);

		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	/**
	 * With pl null or empty no "paramlist" group is sent; otherwise each ParamItem becomes one
	 * row, for example two items give two rows of itemkey/itemvalue.
	 */
	public void getOrderDetailDetail(String id, String orgid, ArrayList<ParamItem> pl) {
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_TYPE2);
		actionVO.addPar("orgid", orgid);

		if (pl != null && !pl.isEmpty()) {
			WAParValueList assistantList = new WAParValueList();
			for (ParamItem param : pl) {
				WAParValueVO pandv = new WAParValueVO();
				pandv.addField("itemkey", param.getId());
				pandv.addField("itemvalue", param.getValue());
				assistantList.addItem(pandv);
			}
			actionVO.addPar(WAParameterExt.newWAParameterGroup("paramlist", assistantList));
		}
		waRequestVO.addWAActionVO(COMPONENT_ID, actionVO);

		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	/**
	 * gps is dereferenced to add the "gpslocation" parameter, so it must not be null.
	 */
	public void DelOrder(String orgid, String clientid, String orderid, GpsInfoVO gps) {
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_TYPE3);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("clientid", clientid);
		actionVO.addPar("id", orderid);
		actionVO.addPar(gps.getParams(("gpslocation")));
		waRequestVO.addWAActionVO(COMPONENT_ID, actionVO);

		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		// Each request action carries its own reply in resActionVO, so the loop reads results by
		// walking the request's action list.
		List<WAReqActionVO> listAction = vo.getReqComponentVO(COMPONENT_ID).actionList;
		Map dataMap = new HashMap();
		Map excpMap = new HashMap();
		ShowFormDataVO rra = null;
		ActionListVO avo = null;
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			if (resVO.flag == 0) {
				// Both detail actions are read the same way, from the "objectdetail" map of the
				// first return value; if both were present, the later one would replace rra.
				if (ACTION_TYPE.equals(actionType) || ACTION_TYPE2.equals(actionType)) {
					try {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map) structVO.returnValue.get(0);
						rra = new ShowFormDataVO();
						Map dataM = data.get("objectdetail");
						rra.setAttributes(dataM);
					} catch (Exception e) {
						// A parse failure is recorded here and reported after the loop as
						// PART_ACTION_FAILED.
						partExceptionvo.getMessageList().add(actionType + " ");
						Log.i(TAG, " ");
						e.printStackTrace();
					}
				} else if ("getOrderActionList".equals(actionType)) {
					try {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map) structVO.returnValue.get(0);
						Map map = data.get("actionlist");
						avo = new ActionListVO();
						// The action map is tagged with its action type before it is copied into
						// the ActionListVO.
						map.put("type", actionType);
						avo.setAttributes(map);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						Log.i(TAG, " ");
						e.printStackTrace();
					}
				} else if (ACTION_TYPE3.equals(actionType)) {
					// A successful delete is reported at once with no data and adds nothing to
					// dataMap.
					handler.sendEmptyMessage(DEL_OK);
				}
			} else {
				// Clearing excpMap leaves only the flag exception in each failure message.
				excpMap.clear();
				String errorDesc = actionType + context.getResources().getString(R.string.noDataReturn);
				try {
					// keep the default message when the server sends no description
					if (resVO.desc != null) {
						errorDesc = resVO.desc;
					}
				} catch (Exception e) {

				}
				// The flag list grows with each failed action, so a second failure sends both
				// descriptions, and a failure message is sent for every failed action.
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
				if (flagpartExceptionvo.getFlagmessageList().size() != 0) {
					excpMap.put("flagexception", flagpartExceptionvo);
					handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, excpMap));
				} else if (partExceptionvo.getMessageList().size() != 0) {
					excpMap.put("exception", partExceptionvo);
					handler.sendMessage(makeMessage(PART_ACTION_FAILED, excpMap));
				}
			}
		}
		// Parse failures are reported once, after the loop, in their own map.
		if (partExceptionvo.getMessageList().size() != 0) {
			Map partMap = new HashMap();
			partMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, partMap));
		}
		// ACTION_OK is sent only if something parsed; for example, a good detail with a broken
		// action list sends PART_ACTION_FAILED and then ACTION_OK holding only "showformdata".
		if (rra != null)
			dataMap.put("showformdata", rra);
		if (avo != null)
			dataMap.put("avo", avo);
		if (dataMap.size() != 0)
			handler.sendMessage(makeMessage(ACTION_OK, dataMap));
	}

	@Override
	public void onRequestFailed(int code) {
		// -10 marks a transport failure, and arg1 carries the failure code.
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

}
