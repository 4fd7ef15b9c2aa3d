/*
 * Sends one delete action, named by the caller, with the record id, the client id, function info
 * and an optional GPS group. It posts one handler message for each returned action. Success
 * depends only on the reply flag, so no reply data is read.
 */
package wa.android.crm.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Deletes a record with the delete action of its type (delCustomerObject, delBOObject, …).
 * Messages: 6 deleted; 5 "flagexception" (server refused); -10 transport failure (arg1 = code).
 */
public class DelCFDataProvider extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	public static final int DELETED = 6;

	public DelCFDataProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void delObject(String action, String clientid, String id, FunInfoVO funInfo, GpsInfoVO gps) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		// Null ids become empty strings, so both parameters are always present.
		actionVO.addPar("id", id == null ? "" : id);
		actionVO.addPar("clientid", clientid == null ? "" : clientid);
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		// When no position is given, the gpslocation group is left out entirely rather than sent
		// empty.
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		for (WAReqActionVO action : requestVO.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO resVO = action.resActionVO;
			// Each action gets a fresh map, so every message carries only its own result; a
			// success sends the map empty.
			Map<String, Object> map = new HashMap<String, Object>();
			if (resVO != null && resVO.flag == 0) {
				handler.sendMessage(makeMessage(DELETED, map));
			} else {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				// The server's desc is used when present; otherwise the action name plus the
				// no-data text is used.
				flagException.getFlagmessageList().add(resVO == null || resVO.desc == null
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				map.put("flagexception", flagException);
				handler.sendMessage(makeMessage(5, map));
			}
		}
	}

	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
}
