/*
 * Asks for one org's badge counts and posts the list of badge maps. getBadge sends a single
 * GET_BADGE action under WA00053. onRequested passes each action's reply to a reader that takes
 * the "badge" entries under "badgelist".
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.comstants.ActionTypes;
import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * Requests the home grid's badge counts (getBadge) of an org under component WA00053. Replies:
 * what OK with the list of {code, count} maps that HomeGridAdapter.setBadge takes, 5 with
 * "flagexception" for a refused action, 4 with "exception" for a reply that cannot be read, -10
 * when the request failed.
 */
public class BadgeProvider extends WAVORequester {

	public static final int OK = 0;

	private static final String COMPONENT = "WA00053";

	public BadgeProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/**
	 * orgid is passed by the caller, unlike AchievementProvider, which reads the org id from
	 * Constants itself.
	 */
	public void getBadge(String orgid) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(ActionTypes.GET_BADGE);
		action.addPar("orgid", orgid);
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(COMPONENT, action);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		sendEachReply(requestVO.getReqComponentVO(COMPONENT).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) throws Exception {
				// The list sits two levels down: the badgelist map, then its badge entries. The
				// same list object goes to the handler under "badge". read is declared to throw,
				// so a reply MapReader cannot walk takes the exception path instead of returning
				// OK.
				List<Map<?, ?>> badges = MapReader.maps(MapReader.map(data, "badgelist"), "badge");
				map.put("badge", badges);
				return OK;
			}
		});
	}
}
