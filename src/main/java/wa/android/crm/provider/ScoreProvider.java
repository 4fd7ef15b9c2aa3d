/*
 * Fetches the current user's score from the server and reports it to a Handler. getScore sends one
 * request that holds a single getScore action under component WA00049 to the common servlet
 * address. The reply comes back through onRequested, or through onRequestFailed when the request
 * fails. Each outcome becomes a message from makeMessage: what 0 carries a map with the score
 * string, and what 1 carries error text.
 */
package wa.android.crm.provider;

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
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

public class ScoreProvider extends WAVORequester {
	private WARequestVO reqVO;

	public ScoreProvider(BaseActivity content, Handler handler, int msgId) {
		super(content, handler, msgId);
	}

	public ScoreProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);
	}

	//获取用户自己的积分
	public void getScore() {
		
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("getScore");
		
		WARequestVO waRequestVO = new WARequestVO(this);

		waRequestVO.addWAActionVO("WA00049", actionVO);

		request(CommonServers.getServerAddress(context)
				+ CommonServers.SERVER_SERVLET_WA, waRequestVO);

	}

	@Override
	public void onRequested(WARequestVO vo) {

		// dataMap is shared by every action in the loop, so a later successful action overwrites
		// the score an earlier one stored.
		Map dataMap = new HashMap();

		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00049").actionList;

		// error accumulates across actions, so a second failing action sends the first action's
		// text again with its own appended.
		String error = "";
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// Only a flag of 0 is parsed; any other flag appends to the error string, which is
			// sent to the handler as a failure message for that action.
			if (resVO.flag == 0) {
				try 
				{  
					// Expects the score at returnValue[0] under scores then score; a missing
					// level, an empty list or a wrong type throws, and the catch below reports
					// what 1.
					WAResStructVO structVO = resVO.responseList.get(0);
					Map map = (Map) structVO.returnValue.get(0);
					String score = (String) ((HashMap)(map.get("scores"))).get("score");
					dataMap.put("score",score );
					
				       handler.sendMessage(this.makeMessage(0,dataMap));
				} 
				catch (Exception e) 
				{  
					e.printStackTrace();
					handler.sendMessage(this.makeMessage(1, "请求积分失败"));	
				}  
			} else {
				if (resVO.desc != null)
					error = error + resVO.desc;
				else
					error = error + actionType + context.getString(R.string.noDataReturn);
				handler.sendMessage(this.makeMessage(1, error));
			}
		}
	}


	@Override
	public void onRequestFailed(int errorFlag) {
		
		// Failure of the whole request gets the same fixed text as a parse failure in onRequested.
		handler.sendMessage(this.makeMessage(1, "请求积分失败"));	

	}

}
