/*
 * Builds WA00053 requests for an object list, and every request carries the same "funinfo" group.
 * The list's number or name is resolved to the object name the server expects. onRequested parses
 * whichever action came back and posts exactly one message, in this order: action list, records,
 * server-refused messages, parse failures. The message codes are public instance fields that
 * handlers compare against msg.what.
 */
package wa.android.crm.object.dataprovider;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.opportunity.data.BOActionList;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Requests of an object list besides the list itself: the actions the list allows
 * (getObjectListActionList, code 20 with "actionList"), the duplicate-check search
 * (getDuplicateCheckList) and the customer list narrowed by a form's relate filter
 * (getCustomerList with "submitfilter"), both code 0 with "formlistdata". Errors: 4 "exception",
 * 5 "flagexception", -10 transport failure with the code in arg1.
 */
public class DuplicateCheckProvider extends WAVORequester {

	public final int OK = 0;
	public final int ACTION_LIST_OK = 20;
	public final int PART_ACTION_FAILED = 4;
	public final int FLAG_PART_ACTION_FAILED = 5;

	private String objectType;
	private FunInfoVO funInfo;

	/** objectType is the list's number ("1".."9") or the object's name ("Customer", ...). */
	public DuplicateCheckProvider(BaseActivity context, Handler handler, String objectType, FunInfoVO funInfo) {
		super(context, handler, 100);
		this.objectType = objectType;
		this.funInfo = funInfo;
	}

	public void getObjectListActionList() {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getObjectListActionList");
		// The type goes through getObjectName, so a caller may pass either a list number or an
		// object name.
		actionVO.addPar("objecttype", getObjectName());
		actionVO.addPar(funInfoGroup());
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	/** Records of this object whose name is like condition, 25 from startline. */
	public void getDuplicateCheckList(String condition, String startline) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getDuplicateCheckList");
		actionVO.addPar("objecttype", getObjectName());
		actionVO.addPar("condition", condition == null ? "" : condition);
		actionVO.addPar("startline", startline);
		// The page size is fixed at 25, and startline is the caller's offset string, sent
		// unchanged.
		actionVO.addPar("count", "25");
		actionVO.addPar(funInfoGroup());
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	/**
	 * The customers a form's customer field may pick: the customer list with the form's relate
	 * filter (rfkey, rfvalue, position) as "submitfilter", plus orgid and referto.
	 */
	public void getCustomerFilter(String orgid, String referto, String condition, String startline,
			ArrayList<RelateFomula> relist) {
		// This request sends no "objecttype", so the customer list is asked for whatever type the
		// provider was built with.
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getCustomerList");
		actionVO.addPar("condition", condition == null ? "" : condition);
		actionVO.addPar("queryid", "");
		actionVO.addPar("count", "25");
		actionVO.addPar("startline", startline);
		actionVO.addPar("orgid", orgid == null ? "" : orgid);
		actionVO.addPar("referto", referto == null ? "" : referto);
		actionVO.addPar(funInfoGroup());
		// The "submitfilter" group is always sent. A null or empty relist gives an empty group.
		WAParValueList pvlist = new WAParValueList();
		if (relist != null) {
			for (RelateFomula f : relist) {
				WAParValueVO pvo = new WAParValueVO();
				pvo.addField("rfkey", f.getRfkey());
				pvo.addField("rfvalue", f.getRfvalue());
				// The position is sent as its decimal string.
				pvo.addField("position", String.valueOf(f.getPosition()));
				pvlist.addItem(pvo);
			}
		}
		actionVO.addPar(WAParameterExt.newWAParameterGroup("submitfilter", pvlist));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	/**
	 * Builds the one-row "funinfo" group. Each field that is null, and every field when funInfo
	 * itself is null, is sent as an empty string, so the server always receives all four keys.
	 */
	private WAParameterExt funInfoGroup() {
		WAParValueVO paramVO = new WAParValueVO();
		paramVO.addField("orgid", funInfo == null || funInfo.getOrgid() == null ? "" : funInfo.getOrgid());
		paramVO.addField("funcode", funInfo == null || funInfo.getFuncode() == null ? "" : funInfo.getFuncode());
		paramVO.addField("bnstype", funInfo == null || funInfo.getBnstype() == null ? "" : funInfo.getBnstype());
		paramVO.addField("winid", funInfo == null || funInfo.getWinid() == null ? "" : funInfo.getWinid());
		WAParValueList paramListVO = new WAParValueList();
		paramListVO.addItem(paramVO);
		return WAParameterExt.newWAParameterGroup("funinfo", paramListVO);
	}

	/** The object's name for a list number; a name (or anything else) is sent as it is. */
	private String getObjectName() {
		// For example, "3" gives "Contact", and "0" or "10" fall outside 1..9 and are sent as is.
		// "Customer" makes parseInt throw, so it is sent unchanged. A null type also makes
		// parseInt throw NumberFormatException and ends up as "".
		String[] names = { "Customer", "Lead", "Contact", "Bnsopportunity", "Action", "CForm",
				"ServiceOrder", "ReceiptOrder", "AssistOrder" };
		try {
			int type = Integer.parseInt(objectType);
			if (type >= 1 && type <= names.length) {
				return names[type - 1];
			}
		} catch (NumberFormatException e) {
			// a name already
		}
		return objectType == null ? "" : objectType;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		BOActionList actionList = null;
		MajorObjectList majorList = null;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// A flag of 0 marks a successful action. Anything else, or a missing response, is
			// recorded as a server-side message below.
			if (resVO != null && resVO.flag == 0) {
				try {
					// The data is the first return value of the first response struct. An empty
					// list, a null or a wrong type throws, and the failure is recorded as a parse
					// failure for this action.
					WAResStructVO structVO = resVO.responseList.get(0);
					Map data = (Map) structVO.returnValue.get(0);
					// Only the action-list request is told apart here. getDuplicateCheckList and
					// getCustomerList both reply with "majorlist" and go to the second branch.
					if ("getObjectListActionList".equals(actionType)) {
						actionList = new BOActionList();
						actionList.setAttributes((Map) data.get("boactionlist"));
					} else {
						majorList = new MajorObjectList();
						majorList.setAttributes((Map) data.get("majorlist"));
					}
				} catch (Exception e) {
					partExceptionvo.getMessageList().add(actionType + " " + context.getString(R.string.noDataReturn));
				}
			} else {
				// The server's description is preferred. Without one, the action type followed by
				// the noDataReturn string is used.
				String desc = resVO != null ? resVO.desc : null;
				flagpartExceptionvo.getFlagmessageList().add(
						desc != null ? desc : actionType + context.getString(R.string.noDataReturn));
			}
		}
		// Only one message is posted, in the order of this chain, so a success hides any failure
		// of another action. A reply with no actions posts nothing.
		if (actionList != null) {
			dataMap.put("actionList", actionList);
			handler.sendMessage(makeMessage(ACTION_LIST_OK, dataMap));
		} else if (majorList != null) {
			dataMap.put("formlistdata", majorList);
			handler.sendMessage(makeMessage(OK, dataMap));
		} else if (flagpartExceptionvo.getFlagmessageList().size() != 0) {
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
		} else if (partExceptionvo.getMessageList().size() != 0) {
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
		}
	}
}
