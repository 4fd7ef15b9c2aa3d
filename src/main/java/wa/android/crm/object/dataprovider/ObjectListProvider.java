/*
 * Builds list and query-scheme requests for one CRM object type and turns the replies into
 * messages for the caller's Handler. The numeric object type code and the function info given to
 * the four-argument constructor choose the server action names and fill the funinfo group attached
 * to each request. Each public request method queues one or more actions under component WA00053
 * and sends them to the common servlet. Replies arrive in the onRequested override and network
 * failures arrive in onRequestFailed. onRequested parses scheme lists, object lists or a
 * confirmation text and posts at most one message, whose what code tells the outcome.
 */
package wa.android.crm.object.dataprovider;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.SchemeList;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;

public class ObjectListProvider extends WAVORequester {

	public static final int MSG_CHANNEL_FAILED = -1;
	/**
	 * The what codes posted by onRequested: OK marks a parsed list (when isneedstore is set) or a
	 * scheme-only success. The two failure codes mark a parse failure and a server-side error.
	 */
	public final int OK = 0;
	public final int PART_ACTION_FAILED = 4; // 非致命错误
	public final int FLAG_PART_ACTION_FAILED = 5; // 业务错误
	/**
	 * Numeric code held as a string, 1 to 9. It picks the scheme object name and both action names
	 * below. Only the four-argument constructor sets it.
	 */
	private String objectType;
	/**
	 * Supplies orgid, funcode, bnstype and winid for every funinfo group, and null fields are sent
	 * as empty strings. Only the four-argument constructor sets it, and every request builder
	 * except getSFunlBnsOpList reads it.
	 */
	private FunInfoVO funInfo;

	/**
	 * With this constructor and the next one, objectType and funInfo stay null. The methods that
	 * build funinfo groups or pick action names by object type read both fields, so only the
	 * four-argument constructor prepares an instance for them.
	 */
	public ObjectListProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);
		this.isneedstore = true;
	}

	public ObjectListProvider(BaseActivity content, Handler handler, int msgId) {
		super(content, handler, msgId);
		this.isneedstore = true;
	}

	public ObjectListProvider(BaseActivity content, Handler handler, String objectType, FunInfoVO funInfo) {
		super(content, handler, 100);
		this.isneedstore = true;
		this.objectType = objectType;
		this.funInfo = funInfo;
	}
	
	/**
	 * Maps objectType to the name sent as the scheme request's objecttype, e.g. "4" gives
	 * "Bnsopportunity". A number outside 1 to 9 gives an empty string, and a null or non-numeric
	 * code makes Integer.valueOf throw NumberFormatException.
	 */
	private String getSchemeParamsByObjectType(){
		String SchemeParams = "";
		switch(Integer.valueOf(objectType)){
		case 1:	SchemeParams = "Customer";
				break;
		case 2:	SchemeParams = "Lead";
				break;
		case 3:	SchemeParams = "Contact";
				break;
		case 4:	SchemeParams = "Bnsopportunity";
				break;
		case 5:	SchemeParams = "Action";
				break;
		case 6:	SchemeParams = "CForm";
				break;
		case 7: SchemeParams = "ServiceOrder";
				break;
		case 8: SchemeParams = "ReceiptOrder";
				break;
		case 9: SchemeParams = "AssistOrder";
				break;
		}
		return SchemeParams;
	}
	
	/**
	 * Only code "9" has its own scheme action, and every other code, including a null objectType,
	 * gets "getQueryScheme". onRequested compares reply action types with this same value to
	 * recognise the scheme reply.
	 */
	private String getSchemeActionTypeByObjectType(){
		String schemeActionType = "getQueryScheme";
		if("9".equals(objectType)){
			schemeActionType = "getAssistOrderQueryScheme";
		}
		return schemeActionType;
	}
	
	/**
	 * Picks the list action for objectType, e.g. "9" gives "getAssistOrderVisitList", and a number
	 * outside 1 to 9 gives an empty action name. onRequested never checks these names: any reply
	 * that is neither the scheme action nor batchConfirmTYCInfo is read as a list.
	 */
	private String getObjListActionTypeByObjectType(){
		String objListActionType = "";
		switch(Integer.valueOf(objectType)){
		case 1:	objListActionType = "getCustomerList";
				break;
		case 2:	objListActionType = "getLeadList";
				break;
		case 3:	objListActionType = "getContactorList";
				break;
		case 4:	objListActionType = "getBOList";
				break;
		case 5:	objListActionType = "getActionList";
				break;
		case 6:	objListActionType = "getCFormList";
				break;
		case 7: objListActionType = "getSeviceOrderList";
				break;
		case 8: objListActionType = "getReceiptObjectList";
				break;
		case 9: objListActionType = "getAssistOrderVisitList";
				break;
		}
		return objListActionType;
	}

	/**
	 * Sends one batchConfirmTYCInfo action carrying id, pk_company and the JSON objects as
	 * paramitemlist. onRequested keeps the reply's objectdetail text and posts what 145 only when
	 * it equals the exact success text it compares with.
	 */
	public void batchConfirmTYCInfo(String groupid, String usrId, String id, String pk_company, ArrayList<JSONObject> paramList) {
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("batchConfirmTYCInfo");
		WARequestVO waRequestVO = new WARequestVO(ObjectListProvider.this);
		WAParValueVO paramVO = new WAParValueVO();
		paramVO.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());
		paramVO.addField("groupid", groupid);
		paramVO.addField("usrid", usrId);
		actionVO.addPar("id", id);
		actionVO.addPar("pk_company", pk_company);
		actionVO.addPar("paramitemlist", paramList);
		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)+ CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}
	
	/**
	 * Requests one page of 25 rows from sFunlBnsOpList, starting at startCount. It reads neither
	 * objectType nor funInfo. Its reply goes through onRequested's list branch and is posted under
	 * formlistdata.
	 */
	public void getSFunlBnsOpList(ArrayList<ParamItem> params, String stageid, String type, String startCount) {
		WAReqActionVO actionVO = WAReqActionVO
				.createCommonActionVO("sFunlBnsOpList");
		actionVO.addPar(ParamItem.getListParams("paramlist", params));
		actionVO.addPar("stageid", stageid);
		actionVO.addPar("type", type);
		actionVO.addPar("startline", startCount);
		actionVO.addPar("count", "25");
		request(CommonServers.getServerAddress(context)	+ CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	public void getObjectandSchemeList(String Condition, String Queryid) {
		getObjectandSchemeList(Condition, Queryid, null);
	}

	/**
	 * Sends the scheme action and the first list page (startline "1", 25 rows) together in one
	 * WA00053 request, each with its own funinfo group. onRequested parses both replies and posts
	 * them in one map under schemelist and formlistdata.
	 */
	public void getObjectandSchemeList(String Condition, String Queryid, List<ParamItem> paramitemlist) {
		WARequestVO waRequestVO = new WARequestVO(ObjectListProvider.this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(getSchemeActionTypeByObjectType());

		// 获取查询方案传的参数
		WAParValueVO paramVO = new WAParValueVO();
		paramVO.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());
		actionVO.addPar("objecttype", getSchemeParamsByObjectType());
		WAParValueList paramListVO = new WAParValueList();
		paramListVO.addItem(paramVO);
		WAParameterExt waParameterExt = WAParameterExt.newWAParameterGroup("funinfo", paramListVO);
		actionVO.addPar(waParameterExt);

		// 获取对象列表传的参数
		WAReqActionVO actionVO1 = WAReqActionVO.createCommonActionVO(getObjListActionTypeByObjectType());
		actionVO1.addPar("condition", Condition);
		actionVO1.addPar("queryid", Queryid);
		actionVO1.addPar("count", "25");
		actionVO1.addPar("startline", "1");

		// 获取对象列表传的参数
		WAParValueVO paramVO1 = new WAParValueVO();
		paramVO1.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO1.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO1.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO1.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());

		WAParValueList paramListVO1 = new WAParValueList();
		paramListVO1.addItem(paramVO1);
		WAParameterExt waParameterExt1 = WAParameterExt.newWAParameterGroup("funinfo", paramListVO1);
		actionVO1.addPar(waParameterExt1);
		
		// 获取对象相关参数
		WAParameterExt paramitemext = ParamItem.getListParams("paramitemlist", paramitemlist);
		if (null != paramitemext) {
			actionVO1.addPar(paramitemext);
		}

		// The scheme action is queued first and the list action second. onRequested dispatches by
		// action type, not by position.
		waRequestVO.addWAActionVO("WA00053", actionVO);
		waRequestVO.addWAActionVO("WA00053", actionVO1);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	/**
	 * Every constructor sets this to true. onRequested posts a parsed list with what OK (0) when
	 * it is set and with what 11 otherwise.
	 */
	private boolean isneedstore;

	public void getObjectandSchemeList(String Condition, String Queryid, boolean isneedStoreSheme) {
		getObjectandSchemeList(Condition, Queryid, isneedStoreSheme, null);
	}

	/**
	 * Builds the same scheme-plus-first-page request as the overload above.
	 */
	public void getObjectandSchemeList(String Condition, String Queryid, boolean isneedStoreSheme, List<ParamItem> paramitemlist) {
		WARequestVO waRequestVO = new WARequestVO(ObjectListProvider.this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(getSchemeActionTypeByObjectType());

		// 获取查询方案传的参数
		WAParValueVO paramVO = new WAParValueVO();
		paramVO.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());
		actionVO.addPar("objecttype", getSchemeParamsByObjectType());
		WAParValueList paramListVO = new WAParValueList();
		paramListVO.addItem(paramVO);
		WAParameterExt waParameterExt = WAParameterExt.newWAParameterGroup("funinfo", paramListVO);
		actionVO.addPar(waParameterExt);

		// 获取对象列表传的参数
		WAReqActionVO actionVO1 = WAReqActionVO.createCommonActionVO(getObjListActionTypeByObjectType());
		actionVO1.addPar("condition", Condition);
		actionVO1.addPar("queryid", Queryid);
		actionVO1.addPar("count", "25");
		actionVO1.addPar("startline", "1");

		// 获取对象列表传的参数
		WAParValueVO paramVO1 = new WAParValueVO();
		paramVO1.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO1.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO1.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO1.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());

		WAParValueList paramListVO1 = new WAParValueList();
		paramListVO1.addItem(paramVO1);
		WAParameterExt waParameterExt1 = WAParameterExt.newWAParameterGroup("funinfo", paramListVO1);
		actionVO1.addPar(waParameterExt1);

		WAParameterExt paramitemext = ParamItem.getListParams("paramitemlist", paramitemlist);
		if (null != paramitemext) {
			actionVO1.addPar(paramitemext);
		}

		waRequestVO.addWAActionVO("WA00053", actionVO);
		waRequestVO.addWAActionVO("WA00053", actionVO1);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	public void getObjectList(String Condition, String Queryid, String startCount) {
		getObjectList(Condition, Queryid, startCount, null);
	}

	/**
	 * Requests a later page: startCount is the first row, passed as a string, and the page size
	 * stays 25 to match the first page sent by getObjectandSchemeList. onRequested's list branch
	 * parses the reply and posts it under formlistdata.
	 */
	public void getObjectList(String Condition, String Queryid, String startCount, List<ParamItem> paramitemlist) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(getObjListActionTypeByObjectType());
		actionVO.addPar("condition", Condition);
		actionVO.addPar("queryid", Queryid);
		actionVO.addPar("count", "25");
		actionVO.addPar("startline", startCount);
		WAParValueVO paramVO = new WAParValueVO();
		paramVO.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());
		WAParValueList paramListVO = new WAParValueList();
		paramListVO.addItem(paramVO);

		WAParameterExt waParameterExt = WAParameterExt.newWAParameterGroup("funinfo", paramListVO);
		actionVO.addPar(waParameterExt);

		WAParameterExt paramitemext = ParamItem.getListParams("paramitemlist", paramitemlist);
		if (null != paramitemext) {
			actionVO.addPar(paramitemext);
		}
		
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);

	}


	/**
	 * Requests the scheme list alone. When it parses and no error is recorded, onRequested posts
	 * it with what OK and no formlistdata entry.
	 */
	public void getSchemeList() {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(getSchemeActionTypeByObjectType());
		WAParValueVO paramVO = new WAParValueVO();
		paramVO.addField("orgid", null == funInfo.getOrgid() ? "" : funInfo.getOrgid());
		paramVO.addField("funcode", null == funInfo.getFuncode() ? "" : funInfo.getFuncode());
		paramVO.addField("bnstype", null == funInfo.getBnstype() ? "" : funInfo.getBnstype());
		paramVO.addField("winid", null == funInfo.getWinid() ? "" : funInfo.getWinid());
		actionVO.addPar("objecttype", getSchemeParamsByObjectType());
		WAParameterExt waParameterExt = WAParameterExt.newWAParameterGroup("funinfo", paramVO);
		actionVO.addPar(waParameterExt);
		this.request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		// Only actions under component WA00053 are read; every request method here queues its
		// actions under that component.
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		// Holds the parsed results under formlistdata and schemelist, and gains an exception
		// holder when an error message is posted.
		Map dataMap = new HashMap<String, MajorObjectList>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		MajorObjectList rra = null;
		SchemeList shclist = null;
		String commitTxt = "";
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// A missing resVO goes to the else branch below and is recorded as a flag error.
			if (resVO != null && resVO.flag == 0) {
				// Scheme reply: the first response's first return value must be a map holding
				// schemelist. Any index, cast or parse failure is recorded as a part error and the
				// loop goes on with the next action.
				if (getSchemeActionTypeByObjectType().equals(actionType)) {
					try {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map) structVO.returnValue.get(0);
						shclist = new SchemeList();
						Map dataM = data.get("schemelist");
						shclist.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						e.printStackTrace();
					}
				} else if(action.getActiontype().equals("batchConfirmTYCInfo")){
					WAResStructVO structVO = resVO.responseList.get(0);
					Map<String, String> data = (Map) structVO.returnValue.get(0);
					commitTxt = data.get("objectdetail");
				} else {
					try {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map) structVO.returnValue.get(0);
						rra = new MajorObjectList();
						Map dataM = data.get("majorlist");
						rra.setAttributes(dataM);
					} catch (Exception e) {
						partExceptionvo.getMessageList().add(actionType + " ");
						e.printStackTrace();
					}
				}
			} else {
				// A non-zero flag contributes the reply's desc. A missing reply contributes the
				// action type followed by the noDataReturn string.
				String errorDesc;
				if (resVO != null) {
					errorDesc = resVO.desc;
				} else {
					errorDesc = actionType
							+ context.getString(R.string.noDataReturn);
				}
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			}

		}

		if (rra != null) {
			dataMap.put("formlistdata", rra);
		}
		if (shclist != null) {
			dataMap.put("schemelist", shclist);
		}
		// A parsed list wins over every recorded error. A scheme-only success with no list falls
		// through to the checks below and is sent when none of them is.
		if (dataMap.size() > 0 && dataMap.get("formlistdata") != null) {
			if (isneedstore) {
				handler.sendMessage(makeMessage(OK, dataMap));
			} else {
				handler.sendMessage(makeMessage(11, dataMap));
			}
		} else if(!TextUtils.isEmpty(commitTxt) && commitTxt.equals("提交成功!")){
			handler.sendMessage(makeMessage(145, commitTxt));
		} else if (flagpartExceptionvo.getFlagmessageList().size() != 0) {
			dataMap.put("flagexception", flagpartExceptionvo);
			handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
		} else if (partExceptionvo.getMessageList().size() != 0) {
			dataMap.put("exception", partExceptionvo);
			handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
		} else if (shclist != null) {
			handler.sendMessage(makeMessage(OK, dataMap));
		}
	}

	@Override
	public void onRequestFailed(int code) {
		// Shows a network-error toast, then posts what -10 with the failure code in arg1 and no
		// object.
		context.toastMsg("网络连接错误");
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/**
	 * @return the msgChannelFailed
	 */
	public static int getMsgChannelFailed() {
		return MSG_CHANNEL_FAILED;
	}


	/**
	 * @return the OK
	 */
	public int getOK() {
		return OK;
	}

	/**
	 * @return the PART_ACTION_FAILED
	 */
	public int getPART_ACTION_FAILED() {
		return PART_ACTION_FAILED;
	}

	/**
	 * @return the FLAG_PART_ACTION_FAILED
	 */
	public int getFLAG_PART_ACTION_FAILED() {
		return FLAG_PART_ACTION_FAILED;
	}
}
