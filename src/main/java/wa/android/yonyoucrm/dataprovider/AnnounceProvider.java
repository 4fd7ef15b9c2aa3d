/*
 * Sends announcement list and detail requests and posts one handler message per action of the
 * reply. Both public methods build an action and pass it to send. send adds the optional function
 * info and parameter items and wraps the action in a request under WA00053. onRequested first
 * checks each action's response and flag, then tries to read its first return value, and picks the
 * message code from what it finds.
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Requests the announcements (getAnnounceList) and one announcement's body (getAnnounceDetail)
 * under component WA00053. The tree does not show these action names; they are the server
 * replacement's. Replies: what 0 with the reply map (its "announcementVO" list), 5 with
 * "flagexception" for a refused action, 100 with a text for a reply that cannot be read, -10 when
 * the request failed.
 */
public class AnnounceProvider extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	public AnnounceProvider(BaseActivity context, Handler handler, int msgId) {
		super(context, handler, msgId);
	}

	/** One page of the announcements whose title or introduction holds condition. */
	public void getAnnounceList(String condition, String startline, String count, FunInfoVO funInfo,
			List<ParamItem> paramItemList) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO("getAnnounceList");
		action.addPar("condition", condition);
		action.addPar("startline", startline);
		action.addPar("count", count);
		send(action, funInfo, paramItemList);
	}

	/** The announcement with this id, its body text under "content". */
	public void getAnnounceDetail(String id, FunInfoVO funInfo, List<ParamItem> paramItemList) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO("getAnnounceDetail");
		action.addPar("id", id);
		send(action, funInfo, paramItemList);
	}

	private void send(WAReqActionVO action, FunInfoVO funInfo, List<ParamItem> paramItemList) {
		// funInfo and paramItemList are both optional; null skips them. A parameter list that
		// getListParams turns into null is skipped as well.
		if (funInfo != null) {
			action.addPar(funInfo.getParams("funinfo"));
		}
		if (paramItemList != null) {
			WAParameterExt params = ParamItem.getListParams("paramitemlist", paramItemList);
			if (params != null) {
				action.addPar(params);
			}
		}
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(COMPONENT, action);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		// Each action of the reply gets exactly one message. A refused action continues to the
		// next one, so it never also gets a 0 or 100 message.
		for (WAReqActionVO action : requestVO.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO resVO = action.resActionVO;
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				// When there is no response or no desc, the text is the action type followed by
				// the noDataReturn string, so the toast still names which request failed.
				flagException.getFlagmessageList().add(resVO == null || resVO.desc == null
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("flagexception", flagException);
				handler.sendMessage(makeMessage(5, map));
				continue;
			}
			Map<?, ?> data = null;
			// If firstReturnValue throws, this is treated the same as no value. Both cases end as
			// code 100 with the text, and the exception is not passed on.
			try {
				data = BaseTempInitDataProvider.firstReturnValue(resVO);
			} catch (Exception e) {
				data = null;
			}
			if (data == null) {
				handler.sendMessage(makeMessage(100, action.getActiontype() + context.getString(R.string.noDataReturn)));
			} else {
				handler.sendMessage(makeMessage(0, data));
			}
		}
	}
}
