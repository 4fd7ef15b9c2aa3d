/*
 * Sends a save or a delete action, named by the caller, for one record under a component id. The
 * action carries the client id, an optional GPS location and the function info, and each returned
 * action becomes one Handler message through readSave. The deleting flag, set by whichever of
 * submit and delete ran last, picks 119 or 2 as the success code. readSave is public and static,
 * so another requester can read a save reply with its own codes; only the confirm code 48 is
 * fixed.
 */
package wa.android.libs.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.SaveCFVOSuc;

/**
 * Saves or deletes the record of a visit-related form (visit result, schedule, work item).
 * Messages: 2 saved ({"saveformdata", "saverelatedata"}: SaveCFVOSuc); 48 saved, the server asks
 * whether to submit it for approval (the same map plus "desc"); 119 deleted; 11 "exception" (reply
 * not readable); 5 "flagexception" (server refused); -10 transport failure (arg1 = code).
 */
public class SaveProvider extends WAVORequester {

	public static final int SAVE_OK = 2;

	public static final int SAVE_NEED_CONFIRM = 48;

	public static final int DELETE_OK = 119;

	public static final int EXCEPTION = 11;

	public static final int FLAG_EXCEPTION = 5;

	private final String componentId;

	private final FunInfoVO funInfo;

	private boolean deleting;

	public SaveProvider(BaseActivity context, Handler handler, String componentId, FunInfoVO funInfo) {
		super(context, handler, 100);
		// Falls back to WA00053 when empty; onRequested looks the reply up under this same id.
		this.componentId = componentId == null || componentId.length() == 0 ? "WA00053" : componentId;
		this.funInfo = funInfo;
	}

	/** Sends the form's values under action for the record id. */
	public void submit(String action, String id, String clientId, GpsInfoVO gps, CFSaveDataVO data) {
		deleting = false;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("id", id == null ? "" : id);
		actionVO.addPar("clientid", clientId == null ? "" : clientId);
		// data must not be null, as its save list is added directly.
		actionVO.addPar(data.toSaveCFList());
		// Without a GPS fix, no gpslocation group is sent.
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, componentId, actionVO, this);
	}

	/** Deletes the record id under action. */
	public void delete(String action, String id, String clientId, GpsInfoVO gps) {
		// Set before sending so the reply is reported as 119 rather than 2.
		deleting = true;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("id", id == null ? "" : id);
		actionVO.addPar("clientid", clientId == null ? "" : clientId);
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, componentId, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		List<WAReqActionVO> actions = requestVO.getReqComponentVO(componentId).actionList;
		for (WAReqActionVO action : actions) {
			// A delete reply goes through the same save reading, so a refused delete still comes
			// as 5 and a confirm request as 48.
			handler.sendMessage(readSave(this, action, deleting ? DELETE_OK : SAVE_OK, FLAG_EXCEPTION, EXCEPTION));
		}
	}

	@Override
	public void onRequestFailed(int code) {
		// arg1 carries the failure code, replacing the msgId that makeMessage set.
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/**
	 * The message for the reply to a save: ok with the saved record ("saveformdata", also as
	 * "saverelatedata"); 48 with it and "desc" when the server asks to confirm (flag 2); otherwise
	 * the refusal or the parse failure.
	 */
	public static Message readSave(WAVORequester requester, WAReqActionVO action, int okWhat, int flagWhat,
			int exceptionWhat) {
		WAResActionVO resVO = action.resActionVO;
		Map<String, Object> map = new HashMap<String, Object>();
		// Flags 0 and 2 are both accepted; any other flag, or no reply at all, is a refusal. Flag
		// 3 with desc "busy", for example, gives flagWhat with "busy". A null or empty desc is
		// replaced by the action type followed by the noDataReturn string.
		if (resVO == null || (resVO.flag != 0 && resVO.flag != 2)) {
			ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
			String desc = resVO == null || resVO.desc == null || resVO.desc.length() == 0
					? action.getActiontype() + requester.context.getString(R.string.noDataReturn) : resVO.desc;
			flagException.getFlagmessageList().add(desc);
			map.put("flagexception", flagException);
			return requester.makeMessage(flagWhat, map);
		}
		try {
			Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
			// A null first value, or one with no saved record map, leaves map empty, and the
			// message still goes out as success (or 48).
			if (data != null) {
				Object saved = data.get("saveformdata");
				// saveformdata comes first; saverelatedata is read only when it is missing.
				// Whichever is found is stored under both keys.
				if (saved == null) {
					saved = data.get("saverelatedata");
				}
				if (saved instanceof Map) {
					SaveCFVOSuc suc = new SaveCFVOSuc();
					suc.setAttributes((Map<?, ?>) saved);
					map.put("saveformdata", suc);
					map.put("saverelatedata", suc);
				}
			}
		} catch (Exception e) {
			// Any failure while reading, such as in firstReturnValue or setAttributes, gives
			// exceptionWhat with the action type and the exception's message.
			ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
			exception.getMessageList().add(action.getActiontype() + " " + e.getMessage());
			map.put("exception", exception);
			return requester.makeMessage(exceptionWhat, map);
		}
		// The confirm check comes after reading, so the 48 message also carries the saved record.
		// It uses SAVE_NEED_CONFIRM whatever okWhat the caller passed.
		if (resVO.flag == 2) {
			map.put("desc", resVO.desc);
			return requester.makeMessage(SAVE_NEED_CONFIRM, map);
		}
		return requester.makeMessage(okWhat, map);
	}
}
