/*
 * Turns every action a TemplateComponentVO lists into a request action under one component and
 * sends them all together, so the template and its init data return in a single reply. Reading
 * that reply is left to BaseTempInitDataProvider.readTemplate, and its message goes straight to
 * the handler.
 */
package wa.android.crm.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * Loads a form from the actions a TemplateComponentVO lists (the template action, e.g. getTemplate,
 * and the init-data action, e.g. getCustomerObjectInitData with the record id), all in one request.
 * Messages: 3 the TemplateVO; 4 "exception"; 5 "flagexception"; -10 transport failure (arg1 = code).
 */
public class TemplateVOProvider extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	/** Set when an edited record's body lines come with its init data (several body lines). */
	public boolean ismutilline = false;

	public TemplateVOProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** paramitems, when given, go with every action as "paramitemlist". */
	public void request0(TemplateComponentVO templatevo, List<ParamItem> paramitems) {
		// The request is built directly, not through the single-action request call, so that
		// several actions can share it.
		WARequestVO requestVO = new WARequestVO(this);
		if (templatevo != null && templatevo.getActionList() != null) {
			for (TemplateActionVO ta : templatevo.getActionList()) {
				WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ta.getActionType());
				// objecttype is added only when the action carries one.
				if (ta.getObjecttype() != null) {
					actionVO.addPar("objecttype", ta.getObjecttype());
				}
				// ismutilline goes only with an id, that is, with a record's init data. It takes
				// the field's value at the moment request0 runs.
				if (ta.getId() != null) {
					actionVO.addPar("id", ta.getId());
					actionVO.addPar("ismutilline", ismutilline ? "Y" : "N");
				}
				actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", ta.getFunInfo()));
				// The same paramitemlist is rebuilt and attached to each action; two actions and
				// one item {id, value}, for example, give two identical groups.
				if (paramitems != null) {
					WAParValueList list = new WAParValueList();
					for (ParamItem item : paramitems) {
						WAParValueVO value = new WAParValueVO();
						value.addField("id", item.getId());
						value.addField("value", item.getValue());
						list.addItem(value);
					}
					actionVO.addPar(WAParameterExt.newWAParameterGroup("paramitemlist", list));
				}
				requestVO.addWAActionVO(COMPONENT, actionVO);
			}
		}
		// A null or empty component still sends a request, with no actions in it.
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		handler.sendMessage(BaseTempInitDataProvider.readTemplate(this, requestVO, COMPONENT));
	}

	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
}
