/*
 * Sends the two record-action requests to the shared servlet and reports each action result
 * through the Handler. onRequested hands list results to readActions, which sends its failures
 * wrapped in maps. Every other action is treated as a submit and reported as a plain string in
 * message 18 or -1. Both requests carry a funinfo group built by
 * BaseTempInitDataProvider.funInfoGroup.
 */
package wa.android.crm.lead.dataprovider;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.data.ActionListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * The actions the server allows on one record ("getObjectActionList": id, objecttype, funinfo) and
 * sending one of them ("submitObjectAction": id, clientid, actiontype, objecttype, gpslocation,
 * funinfo). Messages: 17 the ActionListVO; 18 done (the server's desc, else "提交成功"); -1 refused
 * (its desc); 5 "flagexception" / 4 "exception" when the action list can't be had; -10 transport
 * failure (arg1 = code).
 */
public class TransObjectActionProvider extends WAVORequester {

	public static final String LIST_ACTION = "getObjectActionList";
	public static final String SUBMIT_ACTION = "submitObjectAction";

	private static final String COMPONENT = "WA00053";

	public TransObjectActionProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** objType: the object's name on the server ("Customer", …). */
	public void getActions(String objType, String id, FunInfoVO funInfo) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(LIST_ACTION);
		// A null id is sent as an empty string, while objType is passed as given.
		actionVO.addPar("id", id == null ? "" : id);
		actionVO.addPar("objecttype", objType);
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		send(actionVO);
	}

	/** type: the chosen action's type ("delete", "open", "return", …). */
	public void submitiActions(String id, String clientId, String type, String objType, FunInfoVO funInfo,
			GpsInfoVO gps) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(SUBMIT_ACTION);
		actionVO.addPar("id", id == null ? "" : id);
		// A null clientid becomes an empty string, in the same way as a null id.
		actionVO.addPar("clientid", clientId == null ? "" : clientId);
		actionVO.addPar("actiontype", type);
		actionVO.addPar("objecttype", objType);
		// The location is optional and is added before funinfo; without gps the parameter is left
		// out.
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		send(actionVO);
	}

	private void send(WAReqActionVO actionVO) {
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		for (WAReqActionVO action : vo.getReqComponentVO(COMPONENT).actionList) {
			// Routing is by action type: anything that is not the list action falls through to the
			// submit handling below.
			if (LIST_ACTION.equals(action.getActiontype())) {
				readActions(action);
				continue;
			}
			WAResActionVO resVO = action.resActionVO;
			if (resVO != null && resVO.flag == 0) {
				// Success means a result is present with flag 0; an empty desc falls back to the
				// request-success text.
				handler.sendMessage(makeMessage(18, TextUtils.isEmpty(resVO.desc)
						? context.getString(R.string.requestSuccess) : resVO.desc));
			} else {
				// Refusals and missing results share -1, and the message object is the string
				// itself rather than a map.
				handler.sendMessage(makeMessage(-1, resVO == null || TextUtils.isEmpty(resVO.desc)
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc));
			}
		}
	}

	private void readActions(WAReqActionVO action) {
		WAResActionVO resVO = action.resActionVO;
		Map<String, Object> map = new HashMap<String, Object>();
		// null is tested before flag, so a missing result is reported as message 5 and does not
		// throw.
		if (resVO == null || resVO.flag != 0) {
			ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
			flagException.getFlagmessageList().add(resVO == null || TextUtils.isEmpty(resVO.desc)
					? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
			map.put("flagexception", flagException);
			handler.sendMessage(makeMessage(5, map));
			return;
		}
		// Any exception while reading the first return value or boactionlist becomes message 4,
		// and its text is the exception's message.
		try {
			Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
			ActionListVO list = new ActionListVO();
			list.setAttributes((Map<?, ?>) data.get("boactionlist"));
			// The ActionListVO itself is the message object, not wrapped in a map.
			handler.sendMessage(makeMessage(17, list));
		} catch (Exception e) {
			ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
			exception.getMessageList().add(action.getActiontype() + " " + e.getMessage());
			map.put("exception", exception);
			handler.sendMessage(makeMessage(4, map));
		}
	}
}
