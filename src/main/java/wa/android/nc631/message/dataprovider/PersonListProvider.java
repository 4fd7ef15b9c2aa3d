/*
 * Builds person requests for component WA00053 and turns their replies into one handler message. A
 * request carries a list action, a condition action or both. onRequested walks the answered
 * actions in order and keeps the parsed persons and search condition. It then sends the first of
 * four outcomes that applies: persons found, refused action, unreadable reply, or the condition
 * alone. The type field decides both the list action of the combined request and the list the
 * condition is asked for.
 */
package wa.android.nc631.message.dataprovider;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.nc631.message.data.PersonListVO;
import wa.android.nc631.message.data.SearchConditionVO;
import wa.android.yonyoucrm.R;

/**
 * Asks for persons to pick: one page (25, from a 1-based startline) of the users
 * ("getUserList"), the users an action can go to ("getActionUserList") or the people of the org
 * ("getYYPersonList") matching a search condition, and the search hint ("getSearchCondition").
 * Replies: 0 {personlist, searchcondition}, 2 {searchcondition} alone, 4 {exception},
 * 5 {flagexception}, -10 on a transport failure (arg1 = code).
 */
public class PersonListProvider extends WAVORequester {

	public static final String COMPONENT = "WA00053";
	public static final String ACTION_CONDITION = "getSearchCondition";
	/**
	 * Sent as the count parameter of every list action: the string "25".
	 */
	public static final int PAGE_SIZE = 25;

	/** The list action getPersonListAndCondition sends. */
	public String type = "getYYPersonList";
	/** The key of the list map in the reply. */
	public String mainkey = "personlist";
	/** The key of the persons in the list map. */
	public String key = "person";

	public PersonListProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** The search hint alone (reply 2). */
	public void getCondition(String url) {
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(COMPONENT, conditionAction());
		request(url, requestVO);
	}

	/** One page of the persons of the given list action. */
	public void getPersonList(String url, String startline, String condition, String action) {
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(COMPONENT, listAction(action, startline, condition));
		request(url, requestVO);
	}

	/** One page of the persons of the list action in type, with the search hint. */
	public void getPersonListAndCondition(String url, String startline, String condition) {
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(COMPONENT, listAction(type, startline, condition));
		// The condition action comes after the list action. When both replies carry a
		// searchcondition, onRequested keeps the later one, which is this action's.
		requestVO.addWAActionVO(COMPONENT, conditionAction());
		request(url, requestVO);
	}

	private WAReqActionVO listAction(String action, String startline, String condition) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", String.valueOf(PAGE_SIZE));
		// A null condition is sent as an empty string, so the parameter is always present.
		actionVO.addPar("condition", condition == null ? "" : condition);
		return actionVO;
	}

	private WAReqActionVO conditionAction() {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION_CONDITION);
		actionVO.addPar("type", type);
		return actionVO;
	}

	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO(COMPONENT).actionList;
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		PersonListVO persons = null;
		SearchConditionVO condition = null;
		// Every action of the component is visited, whether or not it succeeded, so one reply can
		// yield persons and errors together.
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// flag 0 marks an answered action. A null response or any other flag is collected as a
			// refusal below.
			if (resVO != null && resVO.flag == 0) {
				try {
					// A reply with an empty responseList or returnValue throws here. The catch
					// below records it as "no data" for that action.
					WAResStructVO structVO = resVO.responseList.get(0);
					Map data = (Map) structVO.returnValue.get(0);
					if (ACTION_CONDITION.equals(actionType)) {
						condition = new SearchConditionVO();
						condition.setAttributes((Map) data.get("searchcondition"));
					} else {
						persons = new PersonListVO();
						persons.setAttributes((Map) data.get(mainkey), key);
						// The list reply's searchcondition is used only when it is a map;
						// otherwise the hint is left to the condition action.
						if (data.get("searchcondition") instanceof Map) {
							condition = new SearchConditionVO();
							condition.setAttributes((Map) data.get("searchcondition"));
						}
					}
				} catch (Exception e) {
					partExceptionvo.getMessageList().add(actionType + context.getString(R.string.noDataReturn));
				}
			} else {
				// A refusal carries the server's desc. When there is no response at all, the
				// action's type is followed by the no-data text.
				flagpartExceptionvo.getFlagmessageList().add(resVO != null ? resVO.desc
						: actionType + context.getString(R.string.noDataReturn));
			}
		}
		// The condition goes into every outcome that has one, including the error outcomes 4 and
		// 5.
		if (condition != null) {
			dataMap.put("searchcondition", condition);
		}
		// Persons win over errors. For example, if the list succeeds and the condition action is
		// refused, the caller gets 0 with personlist and no error.
		if (persons != null) {
			dataMap.put("personlist", persons);
			handler.sendMessage(makeMessage(0, dataMap));
		} else if (!flagpartExceptionvo.getFlagmessageList().isEmpty()) {
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(5, dataMap));
		} else if (!partExceptionvo.getMessageList().isEmpty()) {
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(4, dataMap));
		} else {
			// Reached only when no list was parsed and nothing failed, as after getCondition
			// succeeds: 2 carries just the searchcondition, if one was read.
			handler.sendMessage(makeMessage(2, dataMap));
		}
	}
}
