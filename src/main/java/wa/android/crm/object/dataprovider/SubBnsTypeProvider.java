/*
 * Requests the sub business types for a function and object, and reports them to the handler.
 * getSubBnsType sends one WA00053 action. onRequested parses "subbnstypelist" and posts a single
 * message: the list on success, otherwise the server-refused messages, otherwise the parse
 * failures.
 */
package wa.android.crm.object.dataprovider;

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
import wa.android.crm.object.data.SubBnsTypeListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Asks for the sub business types an object of a function may be created with (getSubBnsType)
 * and posts them as code 1 with "subbnstypelist"; 4 and 5 carry "exception" and "flagexception",
 * -10 a transport failure with the code in arg1.
 */
public class SubBnsTypeProvider extends WAVORequester {

	/**
	 * Public instance codes that handlers compare with msg.what.
	 */
	public final int OK = 1;
	public final int PART_ACTION_FAILED = 4;
	public final int FLAG_PART_ACTION_FAILED = 5;

	public SubBnsTypeProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public SubBnsTypeProvider(BaseActivity context, Handler handler, int msgId) {
		// msgId is passed to the superclass as is, and the two-argument constructor passes 100.
		super(context, handler, msgId);
	}

	/** objecttype is the object's name, e.g. "Customer" or "Bnsopportunity". */
	public void getSubBnsType(String orgid, String funcode, String bnstype, String winid, String objecttype) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getSubBnsType");
		// Null arguments become empty strings, so every key is always present in the request.
		actionVO.addPar("orgid", orgid == null ? "" : orgid);
		actionVO.addPar("funcode", funcode == null ? "" : funcode);
		actionVO.addPar("bnstype", bnstype == null ? "" : bnstype);
		actionVO.addPar("winid", winid == null ? "" : winid);
		actionVO.addPar("objecttype", objecttype == null ? "" : objecttype);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		Map dataMap = new HashMap();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		SubBnsTypeListVO list = null;
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			if (resVO != null && resVO.flag == 0) {
				try {
					WAResStructVO structVO = resVO.responseList.get(0);
					Map data = (Map) structVO.returnValue.get(0);
					// The list is created before parsing. The catch then resets it to null, so a
					// half-read list is never posted and the failure is reported in its place.
					list = new SubBnsTypeListVO();
					list.setAttributes((Map) data.get("subbnstypelist"));
				} catch (Exception e) {
					list = null;
					partExceptionvo.getMessageList().add(actionType + " " + context.getString(R.string.noDataReturn));
				}
			} else {
				String desc = resVO != null ? resVO.desc : null;
				flagpartExceptionvo.getFlagmessageList().add(
						desc != null ? desc : actionType + context.getString(R.string.noDataReturn));
			}
		}
		// A parsed list wins over any recorded failure. Nothing is posted when the reply holds no
		// actions.
		if (list != null) {
			dataMap.put("subbnstypelist", list);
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
