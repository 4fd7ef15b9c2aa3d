/*
 * Builds a detail request for a visit or for a record under it. Both requests share action, which
 * takes the action name from the map and adds the bill id and, when present, funinfo. send then
 * files that action under the component id. onRequested turns each returned action's
 * "objectdetail" map into a ShowFormDataVO.
 */
package wa.android.yonyoucrm.visitrecord.provider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * The read-only detail of a visit, or of a record kept under it, for the visit detail screen: the
 * action named under "getDetail" in the actions map, answered with "objectdetail" and sent as 0 with
 * "showformdata" (as the common detail screen reads it); refused 5, unreadable 4, failed -10.
 */
public class VisitCfDetailProvider extends WAVORequester {

	private final String componentId;
	/**
	 * Must hold a "getDetail" entry, whose value is the action name sent with every request.
	 */
	private final Map<String, String> actions;
	private final FunInfoVO funInfo;

	public VisitCfDetailProvider(BaseActivity context, Handler handler, String componentId,
			Map<String, String> actions, FunInfoVO funInfo) {
		super(context, handler, 100);
		this.componentId = componentId;
		this.actions = actions;
		this.funInfo = funInfo;
	}

	/** The visit billid of the type. */
	public void getCFDetailVisit(String billid, String type) {
		WAReqActionVO actionVO = action(billid);
		actionVO.addPar("type", type);
		send(actionVO);
	}

	/** The record subid of subtype kept under the bill billid, of function funcode. */
	public void getCFDetail(String billid, String subtype, String subid, String funcode) {
		WAReqActionVO actionVO = action(billid);
		actionVO.addPar("subtype", subtype);
		actionVO.addPar("subid", subid);
		actionVO.addPar("funcode", funcode);
		send(actionVO);
	}

	private WAReqActionVO action(String billid) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(actions.get("getDetail"));
		actionVO.addPar("id", billid);
		// funinfo is optional; without it the request carries only the id and the caller-specific
		// params.
		if (funInfo != null) {
			actionVO.addPar(funInfo.getParams("funinfo"));
		}
		return actionVO;
	}

	private void send(WAReqActionVO actionVO) {
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(componentId, actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		sendEachReply(vo.getReqComponentVO(componentId).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				Map<?, ?> detail = MapReader.map(data, "objectdetail");
				if (detail == null) {
					// A reply with no objectdetail map throws instead of yielding an empty form.
					throw new IllegalStateException("objectdetail");
				}
				ShowFormDataVO form = new ShowFormDataVO();
				form.setAttributes(detail);
				map.put("showformdata", form);
				return 0;
			}
		});
	}
}
