/*
 * Sends one operation on a record through a caller-named action and reports the outcome. doAction
 * remembers the operation type and sends id, clientid, type, funinfo, optional GPS and the
 * parameter items. onRequested then posts one message per action in the reply, choosing deleted or
 * done from the remembered type.
 */
package wa.android.crm.object.dataprovider;

import android.os.Handler;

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
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Sends an operation on an order-like record (receipt, assist order: "delete", "return", …) through
 * its submit action (submitReceiptAction, …). Messages: 6 deleted (type "delete"), 3 done (other
 * types, the detail reloads); 10 "flagexception" (server refused); 9 "exception"; -10 transport
 * failure (arg1 = code).
 */
public class SubmitOBJActionProvider extends WAVORequester {

	/**
	 * The component id that doAction sends under and onRequested reads back from.
	 */
	private static final String COMPONENT = "WA00053";

	public static final int DELETED = 6;

	public static final int DONE = 3;

	/**
	 * The reply is classified by the type of the latest doAction call, since the type is not read
	 * back from the response.
	 */
	private String type;

	public SubmitOBJActionProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** type: the operation ("delete", "return", …); paramitems go as "paramitemlist". */
	public void doAction(String action, String clientid, String id, FunInfoVO funInfo, GpsInfoVO gps, String type,
			List<ParamItem> paramitems) {
		this.type = type;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("id", id == null ? "" : id);
		actionVO.addPar("clientid", clientid == null ? "" : clientid);
		actionVO.addPar("type", type == null ? "" : type);
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		// The GPS group is added only when a location is given, so requests without one simply
		// lack "gpslocation".
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		// The "paramitemlist" group is always sent, and it is empty when paramitems is null. Each
		// item sends its id and value.
		WAParValueList list = new WAParValueList();
		if (paramitems != null) {
			for (ParamItem item : paramitems) {
				WAParValueVO value = new WAParValueVO();
				value.addField("id", item.getId());
				value.addField("value", item.getValue());
				list.addItem(value);
			}
		}
		actionVO.addPar(WAParameterExt.newWAParameterGroup("paramitemlist", list));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		// Unlike the other providers, each action in the reply posts its own message instead of
		// one merged result.
		for (WAReqActionVO action : requestVO.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO resVO = action.resActionVO;
			Map<String, Object> map = new HashMap<String, Object>();
			if (resVO != null && resVO.flag == 0) {
				map.put("desc", resVO.desc);
				// For example, type "delete" posts 6 and "return" posts 3. Either way the server's
				// description is passed under "desc".
				handler.sendMessage(makeMessage("delete".equals(type) ? DELETED : DONE, map));
			} else if (resVO != null) {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				flagException.getFlagmessageList().add(resVO.desc == null ? "" : resVO.desc);
				map.put("flagexception", flagException);
				handler.sendMessage(makeMessage(10, map));
			} else {
				// Without any response, the message is the action type followed by the
				// noDataReturn string, posted as code 9.
				ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
				exception.getMessageList().add(action.getActiontype() + context.getString(R.string.noDataReturn));
				map.put("exception", exception);
				handler.sendMessage(makeMessage(9, map));
			}
		}
	}
}
