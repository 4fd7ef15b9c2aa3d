/*
 * Requests the actions available on sales order lists from component WA00053, sending the function
 * info given at construction. onRequested reads the "boactionlist" map into an ActionListVO and
 * reports it to the handler as ACTION_OK (20). If some part failed, a failure message follows.
 * Nonzero flags other than -1 become flag messages, which take precedence over parse failures, and
 * flag -1 is ignored.
 */
package wa.android.crm.agentorder.dataprovider;

import android.os.Handler;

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
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;

public class OrderListActionListProvider extends WAVORequester
{
	public static final int ACTION_OK = 20;
	public static final int PART_ACTION_FAILED = 9;
	public static final int FLAG_PART_ACTION_FAILED = 10;
	private static final String componentId = "WA00053";
	private static final String ACTION_TYPE = "getOrderListActionList";
	private FunInfoVO mFunInfo;

	public OrderListActionListProvider(BaseActivity pActivity, Handler pHandler, FunInfoVO funinfo)
	{
		// The handler what value is fixed at 100 for this provider.
		super(pActivity, pHandler, 100);
		mFunInfo = funinfo;
	}

	public void getObjectListActionList()
	{
		WARequestVO waRequestVO = new WARequestVO(this);

		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_TYPE);
		// The object type is always "SalesOrder".
		actionVO.addPar("type", "SalesOrder");

		WAParValueVO paramVO = new WAParValueVO();

		// Null fields become empty strings, so the single "funinfo" row always carries all four
		// keys.
		paramVO.addField("orgid", mFunInfo.getOrgid() == null ? "" : mFunInfo.getOrgid());
		paramVO.addField("funcode", mFunInfo.getFuncode() == null ? "" : mFunInfo.getFuncode());
		paramVO.addField("bnstype", mFunInfo.getBnstype() == null ? "" : mFunInfo.getBnstype());
		paramVO.addField("winid", mFunInfo.getWinid() == null ? "" : mFunInfo.getWinid());

		WAParValueList paramListVO = new WAParValueList();

		paramListVO.addItem(paramVO);
		WAParameterExt waParameterExt = WAParameterExt.newWAParameterGroup("funinfo", paramListVO);

		actionVO.addPar(waParameterExt);

		waRequestVO.addWAActionVO(componentId, actionVO);

		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	@Override
	public void onRequested(WARequestVO vo)
	{
		List<WAReqActionVO> listAction = vo.getReqComponentVO(componentId).actionList;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		ActionListVO actionList = null;

		for (WAReqActionVO action : listAction)
		{
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// Any successful action is parsed the same way; this request sends only one.
			if (resVO.flag == 0)
			{
				
				try
				{
					WAResStructVO structVO = resVO.responseList.get(0);
					Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
					actionList = new ActionListVO();
					Map dataM = data.get("boactionlist");
					actionList.setAttributes(dataM);
				}
				catch (Exception e)
				{
					partExceptionvo.getMessageList().add(actionType+" ");
					e.printStackTrace();
				}
			}
			else
			{
				// A flag of -1 adds nothing; any other nonzero flag adds the server description,
				// or the action type plus a fixed no-data text when there is none.
				if (-1 != resVO.flag)
				{
					String errorDesc = null;
					if (resVO.desc != null)
					{
						errorDesc = resVO.desc;
					}
					else
					{
						errorDesc = actionType + "无返回数据";
					}
					flagpartExceptionvo.getFlagmessageList().add(errorDesc);
				}
			}
		}

		if (actionList != null)
		{
			dataMap.put("actionList", actionList);
			// The same dataMap, which already holds "actionList", is reused for the failure
			// message that may follow.
			handler.sendMessage(makeMessage(ACTION_OK, dataMap));

			//出现异常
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
		else
		{
			// Without an action list only a failure is reported; if the only failure had flag -1,
			// nothing is sent at all.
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

}
