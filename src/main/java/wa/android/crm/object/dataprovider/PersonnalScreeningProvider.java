/*
 * Requests one page of the personnel list and posts the parsed result, or the errors met, to the
 * handler given at construction. getNewPersonnalList sends a single action under component
 * WA00053, using the orgid from Constants. The reply arrives in onRequested, which builds a
 * PersonnalVO from the userlist map. Network failures arrive in onRequestFailed instead.
 */
package wa.android.crm.object.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.crm.object.data.PersonnalVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

public class PersonnalScreeningProvider extends WAVORequester {

	public static final int MSG_CHANNEL_FAILED = -1;
	public final int OK = 1;
	public final int PART_ACTION_FAILED = 4; // 非致命错误
	public final int FLAG_PART_ACTION_FAILED = 5; // 业务错误

	/**
	 * Kept from the constructor: mContext supplies the orgid and mHandler receives every message
	 * this class posts.
	 */
	private BaseActivity mContext;
	private int mMsgId;
	private FunInfoVO mFunInfoVO;
	private Handler mHandler;
	private String mObjType;
	

	public PersonnalScreeningProvider(BaseActivity context, Handler handler, int msgId) {
		super(context, handler, msgId);
		this.mContext = context;
		this.mHandler = handler;
	}

	public PersonnalScreeningProvider(BaseActivity context, Handler handler) {
		this(context, handler, 100);
	}
	
	
	/**
	 * The page size is fixed at 25, starting at startCount. The paramitemlist group is attached
	 * only when getListParams returns one.
	 */
	public void getNewPersonnalList(String condition, String startCount, List<ParamItem> paramItemList, String version){
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getNewPersonnalList");
		actionVO.addPar("condition", condition);
		actionVO.addPar("count", "25");
		actionVO.addPar("startline", startCount);
		actionVO.addPar("orgid", Constants.getOrgId(mContext));
		actionVO.addPar("version", version);

		WAParameterExt parameterExt = ParamItem.getListParams("paramitemlist", paramItemList);
		if (null != parameterExt) {
			actionVO.addPar(parameterExt);
		}
		
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);

	}
	
	@Override
	public void onRequested(WARequestVO vo) {
		// Set when any action has no reply or a non-zero flag.
		boolean errorFlag = false;
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		Map dataMap = new HashMap<>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		PersonnalVO personnalVO = null;
		for (WAReqActionVO actionVO : listAction) {
			WAResActionVO resVO = actionVO.resActionVO;
			String actionType = actionVO.getActiontype();
			// A null reply falls through to the else branch, which reports it as no data.
			if (resVO != null && resVO.flag == 0) {
				try {
					WAResStructVO structVO = resVO.responseList.get(0);
					// Only getNewPersonnalList replies are parsed. Any other successful action
					// type is skipped without recording an error.
					switch (actionType) {
					case "getNewPersonnalList":
						personnalVO = new PersonnalVO();
						Map<String, Map> data1 = (Map) structVO.returnValue.get(0);
						Map userMap = data1.get("userlist");
						personnalVO.setAttributes(userMap);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					partExceptionvo.getMessageList().add(actionType + " ");
					e.printStackTrace();
				}
			} else {
				errorFlag = true;
				String errorDesc;
				if (resVO != null) {
					errorDesc = resVO.desc;
				} else {
					errorDesc = actionType  + context.getString(R.string.noDataReturn);
				}
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			}
		}

		// Server errors are posted first; with no server error, a parse failure is posted as
		// PART_ACTION_FAILED.
		if (!errorFlag && partExceptionvo.getMessageList().size() == 0) {
			if (personnalVO != null) {
				dataMap.put("personnallist", personnalVO);
				mHandler.sendMessage(makeMessage(0, dataMap));
			}
		} else if (flagpartExceptionvo.getFlagmessageList().size() != 0) {
			dataMap.put("flagexception", flagpartExceptionvo);
			mHandler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
		} else if (partExceptionvo.getMessageList().size() != 0) {
			dataMap.put("exception", partExceptionvo);
			mHandler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
		}
	}

	/**
	 * Posts what -10 with the failure code in arg1 and no object. Unlike ObjectListProvider, it
	 * shows no toast.
	 */
	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		mHandler.sendMessage(msg);

	}
}
