/*
 * Builds the two achievement requests and turns their replies into value objects for the tab's
 * handler. Both requests go to component WA00053 with the org id from Constants. getAchievement
 * only adds the chosen kind's id under "type". onRequested hands every action of the reply to one
 * reader, which tells the two kinds of reply apart by the key present and returns the code the
 * fragment switches on.
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.vo.AchievementType;
import wa.android.yonyoucrm.vo.TotalAchievements;

/**
 * The achievement tab's requests (WA00053): the kinds of achievement, and the user's figures of one kind.
 * Replies: 1 with "achievementtype" (AchievementType), 2 with "totalachievements" (TotalAchievements),
 * 5 "flagexception", 4 "exception", -10 the network.
 */
public class AchievementProvider extends WAVORequester {

	/**
	 * These return codes are the cases AchievementFragment's handler matches, so they must stay
	 * distinct from the error codes 4, 5 and -10 it also handles.
	 */
	public static final int TYPES = 1;
	public static final int FIGURES = 2;

	public AchievementProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void getAchievementType() {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getAchievementType");
		actionVO.addPar("orgid", Constants.getOrgId(context));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	/**
	 * type is one of the ids from the type list; AchievementFragment.choose passes the id of the
	 * tab tapped or kept.
	 */
	public void getAchievement(String type) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getAchievement");
		actionVO.addPar("orgid", Constants.getOrgId(context));
		actionVO.addPar("type", type);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		sendEachReply(vo.getReqComponentVO("WA00053").actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				// Only the "achievementtype" key marks the type list. Any other reply, including
				// one without "totalachievements", is read as the figures and answers FIGURES.
				if (data.containsKey("achievementtype")) {
					AchievementType types = new AchievementType();
					types.setAttributes((Map) data.get("achievementtype"));
					map.put("achievementtype", types);
					return TYPES;
				}
				TotalAchievements figures = new TotalAchievements();
				figures.setAttributes((Map) data.get("totalachievements"));
				map.put("totalachievements", figures);
				return FIGURES;
			}
		});
	}
}
