/*
 * Builds a getActionUserList request for one org, department and search condition. On reply it
 * turns the first return value into a UserListVO and a SearchConditionVO and posts them to the
 * handler in one map. The outcome follows a fixed order: a found user list wins over any error,
 * then server refusals, then parse errors. A reply with none of these still reports its search
 * condition under code 2.
 */
package wa.android.crm.commonform.dataprovider;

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
import wa.android.crm.commonform.data.UserListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.nc631.message.data.SearchConditionVO;
import wa.android.yonyoucrm.R;

/**
 * Asks for the users an action can be given to ("getActionUserList"): one page of 25 from a
 * 1-based startline, matching a search condition. Replies: 0 {userlist, searchcondition},
 * 2 {searchcondition} alone, 4 {exception}, 5 {flagexception}, -10 on a transport failure.
 */
public class ActionUserListProvider extends WAVORequester {

	public static final String ACTION = "getActionUserList";
	private static final String COMPONENT = "WA00053";

	public ActionUserListProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/**
	 * @param deptid the department to list, "" for all
	 * @param usertype the kind of users ("1" the users of the org)
	 */
	public void getActionUserList(String orgid, String startline, String condition, String deptid,
			String usertype) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION);
		actionVO.addPar("orgid", orgid == null ? "" : orgid);
		actionVO.addPar("startline", startline);
		// The page size is fixed at 25, so a caller pages by moving startline forward, e.g. 1, 26,
		// 51.
		actionVO.addPar("count", "25");
		actionVO.addPar("condition", condition == null ? "" : condition);
		actionVO.addPar("deptid", deptid == null ? "" : deptid);
		actionVO.addPar("type", usertype == null ? "" : usertype);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO(COMPONENT).actionList;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		// Stays null unless some successful reply carries a personlist map; when several do, the
		// last one wins.
		UserListVO users = null;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			if (resVO != null && resVO.flag == 0) {
				try {
					WAResStructVO structVO = resVO.responseList.get(0);
					Map data = (Map) structVO.returnValue.get(0);
					// The instanceof checks skip keys that are missing or of another type instead
					// of failing the cast. A reply with only searchcondition therefore ends in
					// message 2.
					if (data.get("personlist") instanceof Map) {
						users = new UserListVO();
						users.setAttributes((Map) data.get("personlist"), "person");
					}
					if (data.get("searchcondition") instanceof Map) {
						SearchConditionVO condition = new SearchConditionVO();
						condition.setAttributes((Map) data.get("searchcondition"));
						dataMap.put("searchcondition", condition);
					}
				} catch (Exception e) {
					// Any failure while reading the reply, such as an empty response list, an
					// empty returnValue or a value that is not a map, becomes a message naming the
					// action.
					partExceptionvo.getMessageList().add(actionType + context.getString(R.string.noDataReturn));
				}
			} else {
				// For a refused reply the server's desc is recorded; when there is no reply at
				// all, the action name plus the no-data text is recorded instead.
				flagpartExceptionvo.getFlagmessageList().add(resVO != null ? resVO.desc
						: actionType + context.getString(R.string.noDataReturn));
			}
		}
		// A found user list is sent as 0 even if other actions failed, and their error messages
		// are dropped.
		if (users != null) {
			dataMap.put("userlist", users);
			handler.sendMessage(makeMessage(0, dataMap));
		} else if (!flagpartExceptionvo.getFlagmessageList().isEmpty()) {
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(5, dataMap));
		} else if (!partExceptionvo.getMessageList().isEmpty()) {
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(4, dataMap));
		} else {
			handler.sendMessage(makeMessage(2, dataMap));
		}
	}
}
