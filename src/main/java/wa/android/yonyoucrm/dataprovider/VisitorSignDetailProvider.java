/*
 * Loads the sign-in or sign-out detail of a visit event. isSignIn, fixed at construction, selects
 * both the action name sent and the key read back from the reply. The request carries eventid and
 * a "funinfo" group built from the first FunInfoVO, under component "WA00053". onRequested skips
 * actions with any other name and sends what 0 with a VisitorSignDetailVO. It sends -1 on a parse
 * failure and 1 with the server description when flag is 1. Any other flag sends nothing.
 * onRequestFailed forwards transport failures as -10, with the code in arg1.
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.VisitorSignDetailVO;

public class VisitorSignDetailProvider extends WAVORequester {

	/**
	 * Left false by the reqCode constructor, so that constructor always requests sign-out detail.
	 */
	private boolean isSignIn;

	public VisitorSignDetailProvider(BaseActivity content, Handler handler, int reqCode) {
		super(content, handler, reqCode);
	}

	public VisitorSignDetailProvider(BaseActivity content, Handler handler, boolean isSignIn) {
		super(content, handler, 100);
		this.isSignIn = isSignIn;
	}

	/**
	 * 获取签到签退信息
	 * @param groupid id
	 * @param usrid userid
	 */
	public void getVisitorSignDetail(String groupid, String usrid, List<FunInfoVO> funinfo , String eventid) {
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO;
		if(isSignIn) {
			 actionVO = WAReqActionVO.createCommonActionVO
					("getVisitorSignDetail");
		}else{
			actionVO = WAReqActionVO.createCommonActionVO
					("getVistorSignOutDetail");
		}

		//参数
		actionVO.addPar("eventid", eventid);
		WAParValueVO paramVO1 = new WAParValueVO();
		paramVO1.addField("orgid", funinfo.get(0).getOrgid());
		paramVO1.addField("funcode", funinfo.get(0).getFuncode());
		// The "bnstype" field is filled from the sub-business type of the FunInfoVO.
		paramVO1.addField("bnstype", funinfo.get(0).getSubbnstype());
		paramVO1.addField("winid", funinfo.get(0).getWinid());
		WAParValueList paramListVO1 = new WAParValueList();
		paramListVO1.addItem(paramVO1);
		WAParameterExt waParameterExt1 = WAParameterExt.newWAParameterGroup("funinfo", paramListVO1);
		actionVO.addPar(waParameterExt1);

		waRequestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;
		for(WAReqActionVO reqActionVO: listAction) {
			WAResActionVO resVO = reqActionVO.resActionVO;
			// Only the two sign actions are processed; any other action in the component is
			// skipped without a message.
			if(!"getVisitorSignDetail".equals(resVO.actiontype) &&
					!"getVistorSignOutDetail".equals(resVO.actiontype))
				continue;
			if(resVO.flag == 0) {
				try {
						// Reads the first return value of the first action in the list.
						Map map = (Map)listAction.get(0).resActionVO.responseList.get(0).returnValue.get(0);
						// The key follows isSignIn: true reads "visitorsigndetail", false reads
						// "vistorsignoutdetail".
						VisitorSignDetailVO vsdvo = new VisitorSignDetailVO((Map) map.get(isSignIn?"visitorsigndetail":"vistorsignoutdetail"));
						handler.sendMessage(makeMessage(0, vsdvo));
					} catch (Exception e) {
						Log.e("E", "VisitorSignDetailProvider -> getVisitorSignDetail -> " + e.getMessage());
						Message msg = Message.obtain();
						// A parse failure sends what -1 with no payload.
						msg.what = -1;
						handler.sendMessage(msg);
					}
			} else if(resVO.flag == 1) {
				Log.w("W", "VisitorSignDetailProvider -> getVisitorSignDetail -> " + resVO.desc);
				String errorDesc;
				if(resVO != null)
					errorDesc = resVO.desc;
				else
					errorDesc = context.getString(R.string.noDataReturn);
				handler.sendMessage(makeMessage(1, errorDesc));
			}
		}
	}

	@Override
	public void onRequestFailed(int reqCode) {
		// Same failure code, -10, that HomeBannerProvider uses, so a handler shared by both can
		// treat these failures alike.
		Message msg = makeMessage(-10,"MSG_REQUEST_FAILED");
		Log.w("W", "VisitorSignDetailProvider ->  MSG_REQUEST_FAILED");
		msg.arg1 = reqCode;
		handler.sendMessage(msg);
	}
}
