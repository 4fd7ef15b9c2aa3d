/*
 * Fetches a page of sales orders and, optionally, the list of order query schemes under component
 * WA00053, then reports both through one handler message. getOrderList sends only the
 * "getOrderList" action. initOrderListAndScheme adds a "getOrderQueryScheme" action for object
 * type SalesOrder to the same request, so one round trip returns both. onRequested parses each
 * action's reply and, unlike the credit and save requesters, lets any error outrank a successful
 * result.
 */
package wa.android.crm.agentorder.dataprovider;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.data.OrderListVO;
import wa.android.crm.agentorder.data.SchemeList;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.salesorder.R;

public class GetOrderListProvider extends WAVORequester {

	/**
	 * ACTION_OK is 0, while the failure codes 9 and 10 are distinct from each other.
	 */
	public static final int ACTION_OK = 0;
	public static final int PART_ACTION_FAILED = 9;
	public static final int FLAG_PART_ACTION_FAILED = 10;
	private final String ACTION_TYPE1 = "getOrderList";
	private final String componentId = "WA00053";

	public GetOrderListProvider(BaseActivity context, Handler handler) {
		super(context, handler,100);
	}

	public GetOrderListProvider(BaseActivity context, Handler handler,int action) {
		super(context, handler,action);
	}

	/**
	 * Delegates with a null parameter list, so no "paramitemlist" extension is added unless the
	 * helper returns a non-null parameter for null input.
	 */
	public void getOrderList(String orgid, String queryid, String condition,
							 String type, String startline, String count) {
		getOrderList(orgid, queryid, condition, type, startline, count, null);
	}
	
	public void getOrderList(String orgid, String queryid, String condition,
			String type, String startline, String count,
			List<ParamItem> paramitemlist) {
		WARequestVO reqVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_TYPE1);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("condition", condition);
		actionVO.addPar("type", type);
		actionVO.addPar("queryid", queryid);
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", count);

		// The extension parameter is attached only when the helper returns non-null, so an empty
		// or null paramitemlist can leave the request without it.
		WAParameterExt paramitemext = ParamItem.getListParams("paramitemlist",
				paramitemlist);

		if (paramitemext != null) {
			actionVO.addPar(paramitemext);
		}
		reqVO.addWAActionVO(componentId, actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA,reqVO);
	}

	/**
	 * Loads the first page: the condition is empty, startline is fixed at "1", and schemeid is
	 * sent as queryid.
	 */
	public void initOrderListAndScheme(String orgid, String schemeid,
			String type, String count) {
		WARequestVO reqVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO(ACTION_TYPE1);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("condition", "");
		actionVO.addPar("type", type);
		actionVO.addPar("queryid", schemeid);
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", count);
		reqVO.addWAActionVO(componentId, actionVO);
		
		// The scheme lookup goes into the same component as the order query, so onRequested sees
		// both actions in one actionList.
		WAReqActionVO actionVO2 = WAReqActionVO.createCommonActionVO("getOrderQueryScheme");
		actionVO2.addPar("objecttype", "SalesOrder");
		reqVO.addWAActionVO(componentId, actionVO2);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA,reqVO);
	}
	
	/**
	 * Same first-page load as the overload above, but it also attaches the paramitemlist extension
	 * when the helper yields one.
	 */
	public void initOrderListAndScheme(String orgid, String schemeid,
			String type, String count,
			List<ParamItem> paramitemlist) {
		WARequestVO reqVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO(ACTION_TYPE1);
		actionVO.addPar("orgid", orgid);
		actionVO.addPar("condition", "");
		actionVO.addPar("type", type);
		actionVO.addPar("queryid", schemeid);
		actionVO.addPar("startline", "1");
		actionVO.addPar("count", count);
		
		WAParameterExt paramitemext = ParamItem.getListParams("paramitemlist",
				paramitemlist);

		if (paramitemext != null) {
			actionVO.addPar(paramitemext);
		}
		
		reqVO.addWAActionVO(componentId, actionVO);
		
		WAReqActionVO actionVO2 = WAReqActionVO.createCommonActionVO("getOrderQueryScheme");
		actionVO2.addPar("objecttype", "SalesOrder");
		reqVO.addWAActionVO(componentId, actionVO2);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA,reqVO);
	}
	
	@Override
	public void onRequested(WARequestVO reqVO) {
		List<WAReqActionVO> listAction = reqVO.getReqComponentVO(componentId).actionList;

		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		SchemeList shclist = null;
		OrderListVO orderListVO = null;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			if (resVO.flag == 0) {
				if(ACTION_TYPE1.equals(actionType)){
					//获取订单列表
					try {
						WAResStructVO struct = (WAResStructVO) resVO.responseList.get(0);
						//由于返回的结构体是以Object的形式传回来的，所以强转一下
						Map<String,Map> data = (Map) struct.returnValue.get(0);
						orderListVO = new OrderListVO();
						orderListVO.setAttribute(data.get("orderlist"));
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType+" ");
						e.printStackTrace();
					}
				}else if ("getOrderQueryScheme".equals(actionType)) {
					try {
						WAResStructVO struct = (WAResStructVO) resVO.responseList.get(0);
						Map<String,Map> data = (Map) struct.returnValue.get(0);
						// Scheme data is a nested map under "schemelist", and a missing or non-map
						// value ends in the catch and records "getOrderQueryScheme".
						Map dataM = (Map) data.get("schemelist");
						shclist = new SchemeList();
						shclist.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType+" ");
						e.printStackTrace();
					}
				}
			} else {
				// A scheme lookup failing with exactly flag -1 is skipped silently, so the order
				// list can still be reported as ACTION_OK; any other non-zero flag, for either
				// action, is recorded as an error.
				if("getOrderQueryScheme".equals(actionType) && resVO.flag==-1){
					continue;
				}
				// The default text is the action type plus noDataReturn; the server's description
				// replaces it, and the empty catch keeps the default if reading it throws.
				String errorDesc = actionType+ context.getResources().getString(R.string.noDataReturn);
				try {
					errorDesc = resVO.desc;
				} catch (Exception e) {
				
				}
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			}
		}
		// Priority is server errors, then parse failures, then success. For example, if the order
		// list parses but the scheme reply has flag -2, FLAG_PART_ACTION_FAILED is sent and the
		// parsed list is dropped.
		if(flagpartExceptionvo.getFlagmessageList().size() != 0){
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
		} else if (partExceptionvo.getMessageList().size() != 0) {
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
		} else if (orderListVO != null || shclist != null) {
			dataMap.put("orderListVO", orderListVO);
			dataMap.put("schemelist", shclist);
			handler.sendMessage(makeMessage(ACTION_OK, dataMap));
		}
	}
}
