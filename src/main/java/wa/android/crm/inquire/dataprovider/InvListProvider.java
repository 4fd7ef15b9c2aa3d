/*
 * Sends the two available-quantity requests to the shared servlet under one component and turns
 * each action result into a Handler message. onRequested walks every action of the component and
 * checks first for a missing or refused result. It then reads the first return value of the first
 * response and picks the message by action type: the description action gives 1 and any other
 * gives 0.
 */
package wa.android.crm.inquire.dataprovider;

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
import wa.android.crm.inquire.data.InvListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.salesorder.R;

/**
 * The available-quantity inquiry: what the search box may hold ("getInvConditionDesc": orgid) and
 * one page of the materials matching a condition ("getInvList": orgid, condition, startline,
 * count). Replies: 0 {invList: InvListVO}, 1 {conditiondesc}, 9 {exception}, 10 {flagexception},
 * -10 on a transport failure (arg1 = code).
 */
public class InvListProvider extends WAVORequester {

	public static final String LIST_ACTION = "getInvList";
	public static final String DESC_ACTION = "getInvConditionDesc";

	private static final String COMPONENT = "WA00053";

	public InvListProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void getConditionDescription() {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(DESC_ACTION);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		send(actionVO);
	}

	public void getInvList(String condition, String startline, String count) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(LIST_ACTION);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		// A null condition goes out as an empty string; startline and count are passed as given.
		actionVO.addPar("condition", condition == null ? "" : condition);
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", count);
		send(actionVO);
	}

	private void send(WAReqActionVO actionVO) {
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO(COMPONENT).actionList;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Only a null desc falls back to the action name plus the no-data text; an empty desc
			// is passed on unchanged.
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				flagException.getFlagmessageList().add(resVO != null && resVO.desc != null ? resVO.desc
						: actionType + context.getString(R.string.noDataReturn));
				dataMap.put("flagexception", flagException);
				handler.sendMessage(makeMessage(10, dataMap));
				// continue skips parsing for this action only, so the other actions of the same
				// reply are still reported.
				continue;
			}
			try {
				// Only the first response and its first return value are read; an empty list
				// throws and ends in the catch as message 9.
				WAResStructVO structVO = resVO.responseList.get(0);
				Map data = (Map) structVO.returnValue.get(0);
				if (DESC_ACTION.equals(actionType)) {
					dataMap.put("conditiondesc", data.get("conditiondesc"));
					handler.sendMessage(makeMessage(1, dataMap));
				} else {
					InvListVO list = new InvListVO();
					// A missing invlist gives an InvListVO whose getInvList is null, and it is
					// still sent as message 0.
					list.setAttributes((Map) data.get("invlist"));
					dataMap.put("invList", list);
					handler.sendMessage(makeMessage(0, dataMap));
				}
			} catch (Exception e) {
				ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
				exception.getMessageList().add(actionType + " " + context.getString(R.string.noDataReturn));
				dataMap.put("exception", exception);
				handler.sendMessage(makeMessage(9, dataMap));
			}
		}
	}
}
