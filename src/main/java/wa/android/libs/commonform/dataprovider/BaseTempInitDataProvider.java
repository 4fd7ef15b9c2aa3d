/*
 * Builds one request holding two actions under the same component, the template action first and
 * the init-data action second, and turns the reply into exactly one handler message. readTemplate
 * walks both reply actions: a refusal or a missing reply wins over everything, otherwise the init
 * data's template is preferred over the bare template, and parse errors are reported only when no
 * template was read at all. The helpers are public and static and take the requester as an
 * argument, so they work for any WAVORequester. Transport failures skip readTemplate and go out as
 * NET_FAILED.
 */
package wa.android.libs.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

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
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.TemplateVO;

/**
 * Loads a form: its template and its init data (the template filled with a record's values, or with
 * the defaults of a new one) in one request, and hands the form's TemplateVO to the handler.
 * Messages: 3 the TemplateVO; 4 "exception" (reply not readable); 5 "flagexception" (server refused);
 * -10 transport failure (arg1 = code).
 */
public class BaseTempInitDataProvider extends WAVORequester {

	public static final int TEMPLATE_OK = 3;

	public static final int EXCEPTION = 4;

	public static final int FLAG_EXCEPTION = 5;

	public static final int NET_FAILED = -10;

	private final FunInfoVO funInfo;

	private final String componentId;

	public BaseTempInitDataProvider(BaseActivity context, Handler handler, FunInfoVO funInfo, String componentId) {
		super(context, handler, 100);
		this.funInfo = funInfo;
		this.componentId = componentId;
	}

	/**
	 * The template of objecttype and the init data of the record id ("" for a new one), under the
	 * provider's function.
	 */
	public void getTemplateAndInit(String templateAction, String initAction, String objecttype, String id) {
		// Both actions go into one WARequestVO, so they travel in a single round trip and their
		// replies come back together.
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO template = WAReqActionVO.createCommonActionVO(templateAction);
		template.addPar("objecttype", objecttype);
		// The plain form asks with templatetype "1"; getTemplateAndInit_rl asks with "3" for a
		// related object.
		template.addPar("templatetype", "1");
		template.addPar(funInfoGroup("funinfo", funInfo));
		requestVO.addWAActionVO(componentId, template);
		WAReqActionVO init = WAReqActionVO.createCommonActionVO(initAction);
		// A null id becomes "", the value the template description uses for a new record.
		init.addPar("id", id == null ? "" : id);
		init.addPar("objecttype", objecttype);
		init.addPar(funInfoGroup("funinfo", funInfo));
		requestVO.addWAActionVO(componentId, init);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	/**
	 * Like {@link #getTemplateAndInit}, for an object related to a main record: the template of
	 * objectname under the provider's (related) function, and its init data for the main record id
	 * under the main function.
	 */
	public void getTemplateAndInit_rl(String templateAction, String initAction, String objectname, String id,
			FunInfoVO mainFunInfo) {
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO template = WAReqActionVO.createCommonActionVO(templateAction);
		template.addPar("objecttype", objectname);
		// "3" marks this as the related-object kind of template, against "1" in
		// getTemplateAndInit.
		template.addPar("templatetype", "3");
		template.addPar(funInfoGroup("funinfo", funInfo));
		requestVO.addWAActionVO(componentId, template);
		WAReqActionVO init = WAReqActionVO.createCommonActionVO(initAction);
		init.addPar("objecttype", objectname);
		// The main record's id goes in mainid while id is always "", so the init data is always
		// for a new related record.
		init.addPar("mainid", id == null ? "" : id);
		init.addPar("id", "");
		init.addPar(funInfoGroup("funinfo", funInfo));
		// The init action carries both functions: funinfo for the related object and mainfuninfo
		// for the main record. A null mainFunInfo sends an empty group.
		init.addPar(funInfoGroup("mainfuninfo", mainFunInfo));
		requestVO.addWAActionVO(componentId, init);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		// Every reply, whether refused or not, becomes exactly one message built by readTemplate.
		handler.sendMessage(readTemplate(this, requestVO, componentId));
	}

	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(NET_FAILED, null);
		// The transport failure code travels in arg1.
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/**
	 * The message for a template reply: the init data's "template" when it has one (it carries the
	 * record's values), else the template action's; a refusal of either is reported instead.
	 */
	public static Message readTemplate(WAVORequester requester, WARequestVO requestVO, String componentId) {
		// The actions come back in the order they were added, template first for both request
		// methods above.
		List<WAReqActionVO> actions = requestVO.getReqComponentVO(componentId).actionList;
		ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
		TemplateVO found = null;
		for (WAReqActionVO action : actions) {
			WAResActionVO resVO = action.resActionVO;
			// A missing reply is counted as a refusal, with a message naming the action type so
			// that it shows which action returned nothing.
			if (resVO == null) {
				flagException.getFlagmessageList().add(
						action.getActiontype() + requester.context.getString(R.string.noDataReturn));
			} else if (resVO.flag != 0) {
				flagException.getFlagmessageList().add(resVO.desc);
			} else {
				try {
					Map<?, ?> data = firstReturnValue(resVO);
					// Only a Map under "template" counts. Any other value, or none, is skipped
					// without adding an error message.
					Object template = data == null ? null : data.get("template");
					if (template instanceof Map) {
						TemplateVO vo = new TemplateVO();
						vo.setAttributes((Map<?, ?>) template);
						// The init data's template holds the record's values: it wins over the bare
						// template, whichever was asked first.
						boolean isInit = action.getActiontype() == null || !action.getActiontype().contains("Template");
						if (found == null || isInit) {
							found = vo;
						}
					}
				} catch (Exception e) {
					// A parse error is kept per action, so a failure in one action does not hide
					// the template the other produced.
					exception.getMessageList().add(action.getActiontype() + " " + e.getMessage());
				}
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Refusals take priority: one refused action fails the whole message even if the other
		// action produced a template.
		if (!flagException.getFlagmessageList().isEmpty()) {
			map.put("flagexception", flagException);
			return requester.makeMessage(FLAG_EXCEPTION, map);
		}
		if (found != null) {
			return requester.makeMessage(TEMPLATE_OK, found);
		}
		// When no action threw but none had a template, a generic no-data message is added, so the
		// exception list sent is never empty.
		if (exception.getMessageList().isEmpty()) {
			exception.getMessageList().add(requester.context.getString(R.string.noDataReturn));
		}
		map.put("exception", exception);
		return requester.makeMessage(EXCEPTION, map);
	}

	/** The first map of the first response of a reply, or null. */
	public static Map<?, ?> firstReturnValue(WAResActionVO resVO) {
		// Each level is checked for null or empty, so a reply with no responses, or with an empty
		// returnValue, gives null rather than an exception. A first value that is not a Map also
		// gives null.
		if (resVO == null || resVO.responseList == null || resVO.responseList.isEmpty()) {
			return null;
		}
		WAResStructVO struct = resVO.responseList.get(0);
		if (struct == null || struct.returnValue == null || struct.returnValue.isEmpty()) {
			return null;
		}
		Object value = struct.returnValue.get(0);
		return value instanceof Map ? (Map<?, ?>) value : null;
	}

	/**
	 * A function as a one-item parameter group (its {@link FunInfoVO#getParams}); an empty group
	 * when there is none.
	 */
	public static WAParameterExt funInfoGroup(String key, FunInfoVO funInfo) {
		// The group's shape comes from FunInfoVO.getParams. With no function, an empty group under
		// the same key is still sent, so the parameter is always present in the request.
		if (funInfo != null) {
			return funInfo.getParams(key);
		}
		return WAParameterExt.newWAParameterGroup(key, new WAParValueList());
	}

	/** A function's fields as one parameter item; null fields go as "". */
	public static WAParValueVO funInfoValue(FunInfoVO funInfo) {
		// Unlike funInfoGroup, this needs a non-null funInfo, since its getters are called
		// directly. Every unset field is sent as an empty string rather than null.
		WAParValueVO value = new WAParValueVO();
		value.addField("orgid", nn(funInfo.getOrgid()));
		value.addField("funcode", nn(funInfo.getFuncode()));
		value.addField("bnstype", nn(funInfo.getBnstype()));
		value.addField("winid", nn(funInfo.getWinid()));
		value.addField("subbnstype", nn(funInfo.getSubbnstype()));
		return value;
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}
}
