/*
 * Fetches an organization's order business types from component WA00053 and turns each returned
 * row into an OrderBnsTypeVO. onRequested sends the list under "invCntItemList" as ACTION_OK (300)
 * and sends FLAG_PART_ACTION_FAILED for each server-side failure. Parse errors are printed and
 * recorded in an exception object.
 */
package wa.android.crm.agentorder.dataprovider;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.salesorder.R;

public class OrderTypeProvider extends WAVORequester {
    final private String GETORDERTYPE = "getOrderType";
	final private String componentId = "WA00053";
	public static final int ACTION_OK = 300;
	/**
	 * These two codes are instance fields, so callers read them through a provider instance.
	 */
	public final int PART_ACTION_FAILED = 9;
	public final int FLAG_PART_ACTION_FAILED = 10;

	/**
	 * Without an explicit msgWhat the value 100 is used.
	 */
	public OrderTypeProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}
	public OrderTypeProvider(BaseActivity context, Handler handler,int msgWhat) {
		super(context, handler, msgWhat);
	}
	
    public void getOrderType(String orgid){
        WARequestVO waRequestVO = new WARequestVO(this);
        WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(GETORDERTYPE);
        actionVO.addPar("orgid", orgid);
        waRequestVO.addWAActionVO(componentId, actionVO);
        request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
    }
    
    @Override
    public void onRequested(WARequestVO vo) {
        List<WAReqActionVO> listAction = vo.getReqComponentVO(componentId).actionList;
        Map dataMap = new HashMap();
        ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
        ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
        List<OrderBnsTypeVO> orderBnsTypeList = null;
        for (WAReqActionVO action : listAction)
        {
            WAResActionVO resVO = action.resActionVO;
            String actionType = action.getActiontype();
            if (resVO.flag == 0)
            {
                // Only getOrderType replies are parsed; other successful actions are ignored.
                if (GETORDERTYPE.equals(actionType))
                {
                    try
                    {
                        WAResStructVO structVO = resVO.responseList.get(0);
                        // The rows sit at returnValue[0] → "orderbnstypelist" → "orderbnstype",
                        // each row a string map.
                        Map<String, Map<String, Map>> data = (Map<String, Map<String, Map>>)structVO.returnValue.get(0);
                        // The list exists before the rows are read, so a missing key there leaves
                        // it empty but non-null and ACTION_OK still goes out with an empty list; a
                        // failure on the earlier lines leaves it null and no ACTION_OK is sent.
                        orderBnsTypeList = new ArrayList<OrderBnsTypeVO>();
                        List<Map<String, String>> maplist = (List<Map<String, String>>)data.get("orderbnstypelist").get("orderbnstype"); //list数组存放数据为map结构
                        for (Map<String, String> map : maplist)
                        {
                            OrderBnsTypeVO itemVO = new OrderBnsTypeVO();
                            itemVO.setAttributes(map);
                            orderBnsTypeList.add(itemVO);
                        }

                    }
                    catch (Exception e)
                    {
                        partExceptionvo.getMessageList().add(actionType+" ");
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // The default text joins the action type with the noDataReturn string resource.
                String errorDesc = actionType + context.getResources().getString(R.string.noDataReturn);
                try
                {
                    // keep the default message when the server sends no description
                    if (resVO.desc != null)
                    {
                        errorDesc = resVO.desc;
                    }
                }
                catch (Exception e)
                {

                }
                flagpartExceptionvo.getFlagmessageList().add(errorDesc);
                // Since a description was just added, a failure message goes out for each failed
                // action, carrying every description so far.
                if (flagpartExceptionvo.getFlagmessageList().size() != 0)
                {
                    dataMap.put("flagexception", flagpartExceptionvo);
                    handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
                }
                else if (partExceptionvo.getMessageList().size() != 0)
                {
                    dataMap.put("exception", partExceptionvo);
                    handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
                }
            }
        }
        if (orderBnsTypeList != null)
        {
            // dataMap may already hold "flagexception" from an earlier failure, so ACTION_OK can
            // carry both keys.
            dataMap.put("invCntItemList", orderBnsTypeList);
            handler.sendMessage(makeMessage(ACTION_OK, dataMap));
        }
        

    }
	

}
