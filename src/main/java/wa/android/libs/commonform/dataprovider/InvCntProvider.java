/*
 * Builds a getInvCnt action from an organisation, a material and a date, sends it to the common
 * servlet under one component, and turns each action of the reply into a message for the screen's
 * Handler through the base class's sendEachReply. Null arguments go out as empty strings.
 */
package wa.android.libs.commonform.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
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
		// 100 is the msgId that makeMessage puts in arg1 of every message from this provider; a
		// transport failure replaces it with the failure code.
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
		sendEachReply(vo.getReqComponentVO(COMPONENT).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				InvCntItemList list = new InvCntItemList();
				// The stock rows come from the "invcnt" entry of the first returned map. If that
				// map is null, the get throws and sendEachReply sends -200 with "exception"
				// instead.
				list.setAttributes((Map) data.get("invcnt"));
				map.put("invCntItemList", list);
				return OK;
			}
		}, FLAG_PART_ACTION_FAILED, PART_ACTION_FAILED);
	}
}
