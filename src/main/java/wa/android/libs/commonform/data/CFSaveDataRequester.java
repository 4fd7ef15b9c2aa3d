/*
 * Builds and sends the save action of a template form and turns each reply into a handler message.
 * request sends a record using the CFSaveDataVO's own ids and submit type, and adds its function
 * list and registry map when present. requestCForm sends a new related record under a main id it
 * is given. Both go through send to componentId. onRequested reads every returned action with
 * SaveProvider.readSave. index is one instance field set by each call, so a second call before the
 * first reply arrives overwrites the index that reply reports.
 */
package wa.android.libs.commonform.data;

import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.SaveProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * Saves a template form's record (the action named by the CFSaveDataVO, e.g. saveCustomerData, or
 * saveCustomerRelatedData for a record related to a customer).
 * Messages: 2 saved ({"saveformdata", "saverelatedata"}: SaveCFVOSuc); 48 saved, the server asks
 * whether to submit it for approval (the same map plus "desc"); 4 "exception" (reply not
 * readable); 8 "flagexception" (server refused, e.g. a required field); -10 transport failure
 * (arg1 = code). With {@link #request(CFSaveDataVO, int)} the reply carries the index as arg2.
 */
public class CFSaveDataRequester extends WAVORequester {

	/**
	 * These codes are passed to SaveProvider.readSave to use as the message's what.
	 */
	public static final int OK = 2;

	public static final int NEED_CONFIRM = 48;

	public static final int PART_ACTION_FAILED = 4;

	public static final int FLAG_PART_ACTION_FAILED = 8;

	private final String componentId;

	/**
	 * -1 means no index; request(data) and requestCForm both set it back to -1.
	 */
	private int index = -1;

	public CFSaveDataRequester(BaseActivity context, Handler handler) {
		this(context, "WA00053", handler);
	}

	public CFSaveDataRequester(BaseActivity context, String componentId, Handler handler) {
		super(context, handler, 100);
		// A null or empty component falls back to "WA00053", the same component the two-argument
		// constructor uses.
		this.componentId = componentId == null || componentId.length() == 0 ? "WA00053" : componentId;
	}

	/** Saves a new record (submit type "1") or the record mainid (submit type "2"). */
	public void request(CFSaveDataVO data) {
		request(data, -1);
	}

	/** As {@link #request(CFSaveDataVO)}, the reply telling index back as arg2. */
	public void request(CFSaveDataVO data, int index) {
		this.index = index;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(data.getActionType());
		String mainid = nn(data.getMainid());
		String submittype = nn(data.getSubmittype());
		// id is sent only for submit type "2". For example, type "2" with mainid "A" sends id "A",
		// while type "1" sends an empty id and still sends mainid.
		actionVO.addPar("id", "2".equals(submittype) ? mainid : "");
		actionVO.addPar("mainid", mainid);
		actionVO.addPar("submittype", submittype);
		actionVO.addPar("clientid", nn(data.getClientid()));
		actionVO.addPar(data.toSaveCFList());
		GpsInfoVO gps = data.getGPSInfo();
		if (gps != null) {
			// The GPS parameters are sent under "gpslocation" only when the data carries a
			// location.
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		List<FunInfoVO> mainfuninfo = data.getMainfuninfo();
		if (mainfuninfo != null && !mainfuninfo.isEmpty()) {
			// The first function also goes alone as "funinfo"; every non-null function is listed
			// under "mainfuninfo".
			actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", mainfuninfo.get(0)));
			WAParValueList funList = new WAParValueList();
			for (FunInfoVO funInfo : mainfuninfo) {
				if (funInfo != null) {
					funList.addItem(BaseTempInitDataProvider.funInfoValue(funInfo));
				}
			}
			actionVO.addPar(WAParameterExt.newWAParameterGroup("mainfuninfo", funList));
		}
		Map<?, ?> maps = data.getMaps();
		if (maps != null && !maps.isEmpty()) {
			// The company-registry record the form was filled from goes with the save.
			WAParValueVO info = new WAParValueVO();
			for (Map.Entry<?, ?> e : maps.entrySet()) {
				// Each entry becomes one string field of a single item; null values are sent as
				// "".
				info.addField(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
			WAParValueList infoList = new WAParValueList();
			infoList.addItem(info);
			actionVO.addPar(WAParameterExt.newWAParameterGroup("basicinfomap", infoList));
		}
		send(actionVO);
	}

	/**
	 * Saves a new record of the related object objectname under the main record id: funInfo is the
	 * main record's function, rl_funInfo the related object's.
	 */
	public void requestCForm(CFSaveDataVO data, String id, String objectname, GpsInfoVO gps, String clientId,
			FunInfoVO funInfo, FunInfoVO rl_funInfo) {
		this.index = -1;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(data.getActionType());
		// requestCForm always creates a record: the id is empty and the submit type is "1",
		// whatever the data says.
		actionVO.addPar("id", "");
		actionVO.addPar("mainid", nn(id));
		actionVO.addPar("objecttype", nn(objectname));
		actionVO.addPar("submittype", "1");
		actionVO.addPar("clientid", nn(clientId));
		actionVO.addPar(data.toSaveCFList());
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		// funinfo is the related object's function when given, otherwise the main one; mainfuninfo
		// is always funInfo.
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", rl_funInfo != null ? rl_funInfo : funInfo));
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("mainfuninfo", funInfo));
		send(actionVO);
	}

	private void send(WAReqActionVO actionVO) {
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, componentId, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		// One message is sent for each action in this component's reply.
		for (WAReqActionVO action : requestVO.getReqComponentVO(componentId).actionList) {
			Message msg = SaveProvider.readSave(this, action, OK, FLAG_PART_ACTION_FAILED, PART_ACTION_FAILED);
			// readSave builds the message and arg2 is set afterwards, so every reply carries the
			// index of the last call.
			msg.arg2 = index;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		// A transport failure carries no object, only the code in arg1 and the index in arg2.
		msg.arg1 = code;
		msg.arg2 = index;
		handler.sendMessage(msg);
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
