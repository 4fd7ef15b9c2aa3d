/*
 * Sends one temporary-visit request under the caller's component id and reports each returned
 * action to the handler. onRequested walks every action of that component and answers each one
 * with its own message. A missing reply or a nonzero flag gives the refusal message, and success
 * copies the first return value's entries into a fresh map.
 */
package wa.android.yonyoucrm.tempvisit;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Submits a temporary visit of a customer on a date. Replies: 2 with the server's map when it is
 * stored, 5 with "flagexception" when refused, -1 with a text when the request fails.
 */
public class TempVisitProvider extends WAVORequester {

	/**
	 * The request is filed under this id and the reply is looked up under it, so both sides must
	 * use the same id.
	 */
	private final String componentId;

	public TempVisitProvider(BaseActivity context, Handler handler, String componentId) {
		super(context, handler, 100);
		this.componentId = componentId;
	}

	/** Sends action {clientid, funinfo, customerid, date (yyyy-MM-dd)}. */
	public void saveTempVisiti(String action, String clientId, FunInfoVO funInfo, String customerid, String date) {
		WARequestVO requestVO = new WARequestVO(this);
		// The caller supplies the action name, so one provider serves any action of the component.
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("clientid", clientId);
		actionVO.addPar("customerid", customerid);
		actionVO.addPar("date", date);
		actionVO.addPar(funInfo.getParams("funinfo"));
		requestVO.addWAActionVO(componentId, actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		for (WAReqActionVO action : vo.getReqComponentVO(componentId).actionList) {
			WAResActionVO resVO = action.resActionVO;
			Map<String, Object> map = new HashMap<String, Object>();
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO ex = new ExceptionEncapsulationVO();
				// A missing or empty description falls back to the no-data text, so the refusal
				// toast is never blank.
				ex.getFlagmessageList().add(resVO == null || resVO.desc == null || resVO.desc.length() == 0
						? context.getString(R.string.noDataReturn) : resVO.desc);
				map.put("flagexception", ex);
				handler.sendMessage(makeMessage(5, map));
				// Moves on to the next action, so one refused action does not stop the others from
				// being reported.
				continue;
			}
			Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
			if (data != null) {
				for (Map.Entry<?, ?> e : data.entrySet()) {
					// Keys are turned into strings for the String-keyed map. A null return value
					// still sends code 2, with an empty map.
					map.put(String.valueOf(e.getKey()), e.getValue());
				}
			}
			handler.sendMessage(makeMessage(2, map));
		}
	}

	@Override
	public void onRequestFailed(int code) {
		handler.sendMessage(makeMessage(-1, context.getString(R.string.network_error)));
	}
}
