package wa.android.libs.commonform.dataprovider;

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
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.InvCntItemList;

/**
 * Asks for a material's stock at a moment ("getInvCnt": orgid, itemid, date). Replies: 100
 * {invCntItemList}, -200 {exception}, -201 {flagexception}, -10 on a transport failure.
 */
public class InvCntProvider extends WAVORequester {

	public static final String ACTION = "getInvCnt";
	public static final int OK = 100;
	public static final int PART_ACTION_FAILED = -200;
	public static final int FLAG_PART_ACTION_FAILED = -201;

	private static final String COMPONENT = "WA00053";

	public InvCntProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void getInvCnt(String orgid, String itemId, String date) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION);
		actionVO.addPar("orgid", orgid == null ? "" : orgid);
		actionVO.addPar("itemid", itemId == null ? "" : itemId);
		actionVO.addPar("date", date == null ? "" : date);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO(COMPONENT).actionList;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		InvCntItemList list = null;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			if (resVO != null && resVO.flag == 0) {
				try {
					WAResStructVO structVO = resVO.responseList.get(0);
					Map data = (Map) structVO.returnValue.get(0);
					list = new InvCntItemList();
					list.setAttributes((Map) data.get("invcnt"));
				} catch (Exception e) {
					partExceptionvo.getMessageList().add(action.getActiontype() + " "
							+ context.getString(R.string.noDataReturn));
				}
			} else {
				flagpartExceptionvo.getFlagmessageList().add(resVO != null ? resVO.desc
						: action.getActiontype() + context.getString(R.string.noDataReturn));
			}
		}
		if (list != null) {
			dataMap.put("invCntItemList", list);
			handler.sendMessage(makeMessage(OK, dataMap));
		} else if (!flagpartExceptionvo.getFlagmessageList().isEmpty()) {
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
		} else {
			if (partExceptionvo.getMessageList().isEmpty()) {
				partExceptionvo.getMessageList().add(context.getString(R.string.noDataReturn));
			}
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
		}
	}
}
