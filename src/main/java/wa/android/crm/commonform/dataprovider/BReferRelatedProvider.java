/*
 * Turns picked refers into WAParValue lists and sends them as a single action. The lists are
 * either one flat list or one section per body line. The multi flag, set by whichever request
 * method ran last, tells onRequested which reply key to parse, so one provider should not have
 * both kinds of request in flight at once. Replies are collected across all actions, and the
 * message is then chosen: server refusals first, then parse errors, then success.
 */
package wa.android.crm.commonform.dataprovider;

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
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.BatchRelatedValue;
import wa.android.crm.commonform.data.MultiBatchRelateValue;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.ReferToItemVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * Fetches the values that picked refer values bring along (the fields named by each refer's
 * related paths), for the form to fill its related fields.
 * Messages: 0 {"batchrelatedvalue": BatchRelatedValue} or {"isMultiBodyRow": true,
 * "multibatchrelatedvalue": MultiBatchRelateValue}; 4 "exception"; 5 "flagexception"; -10 transport
 * failure (arg1 = code).
 */
public class BReferRelatedProvider extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	/**
	 * Written by each request method and read when the reply arrives, so the reply is parsed as
	 * the kind of the most recent request.
	 */
	private boolean multi;

	public BReferRelatedProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** One request for all the given picked refers. */
	public void getBatchReferRelatedValues(List<ReferToItemVO> refers) {
		multi = false;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getBatchReferRelatedValues");
		actionVO.addPar(referItemList("referitemlist", refers));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	/** The picked refers of several body lines, keyed by body-line number. */
	public void getMultiBatchReferRelatedValues(HashMap<String, List<ReferToItemVO>> refers) {
		multi = true;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getMultiBatchReferRelatedValues");
		WAParValueList sections = new WAParValueList();
		if (refers != null) {
			for (Map.Entry<String, List<ReferToItemVO>> e : refers.entrySet()) {
				WAParValueVO section = new WAParValueVO();
				// sectionnumber is the map key as given: {"2": [a, b]} becomes one section
				// {sectionnumber: "2", referitemlist: [a, b]}. HashMap iteration order decides the
				// order of the sections.
				section.addField("sectionnumber", e.getKey());
				section.addField("referitemlist", items(e.getValue()));
				sections.addItem(section);
			}
		}
		// A null or empty map still sends an empty multireferitemlist group.
		actionVO.addPar(WAParameterExt.newWAParameterGroup("multireferitemlist", sections));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	private static WAParameterExt referItemList(String key, List<ReferToItemVO> refers) {
		return WAParameterExt.newWAParameterGroup(key, items(refers));
	}

	/** Each refer as {itemkey, referto, pkvalue, relatedpathlist [path…]}. */
	private static WAParValueList items(List<ReferToItemVO> refers) {
		WAParValueList list = new WAParValueList();
		if (refers == null) {
			return list;
		}
		for (ReferToItemVO refer : refers) {
			// Null entries are skipped, so the list sent can be shorter than the list given.
			if (refer == null) {
				continue;
			}
			WAParValueVO item = new WAParValueVO();
			// The fields are added exactly as the ReferToItemVO returns them; nothing here
			// replaces nulls.
			item.addField("itemkey", refer.getItemkey());
			item.addField("referto", refer.getReferto());
			item.addField("pkvalue", refer.getPkvalue());
			WAParValueList paths = new WAParValueList();
			// A refer with no related paths still sends an empty relatedpathlist.
			if (refer.getRelatedpathlist() != null) {
				for (String path : refer.getRelatedpathlist()) {
					paths.addString(path);
				}
			}
			item.addField("relatedpathlist", paths);
			list.addItem(item);
		}
		return list;
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		Map<String, Object> map = new HashMap<String, Object>();
		ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
		for (WAReqActionVO action : requestVO.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO resVO = action.resActionVO;
			if (resVO == null || resVO.flag != 0) {
				// The server's desc is preferred; when the reply or its desc is missing, the
				// action name plus the no-data text is used instead.
				flagException.getFlagmessageList().add(resVO == null || resVO.desc == null
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				continue;
			}
			try {
				// firstReturnValue supplies the reply's data map. Any exception from it or from
				// the casts below becomes a message holding the action type and the exception's
				// text.
				Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
				if (multi) {
					MultiBatchRelateValue value = new MultiBatchRelateValue();
					value.setAttributes((Map<?, ?>) data.get("multibatchrelatedvalue"));
					// isMultiBodyRow lets the handler tell the two reply shapes apart without
					// knowing which request was sent.
					map.put("isMultiBodyRow", Boolean.TRUE);
					map.put("multibatchrelatedvalue", value);
				} else {
					BatchRelatedValue value = new BatchRelatedValue();
					value.setAttributes((Map<?, ?>) data.get("batchrelatedvalue"));
					map.put("batchrelatedvalue", value);
				}
			} catch (Exception e) {
				exception.getMessageList().add(action.getActiontype() + " " + e.getMessage());
			}
		}
		// One refused action is enough to report 5 even if others parsed, and any values that did
		// parse still travel in the same map.
		if (!flagException.getFlagmessageList().isEmpty()) {
			map.put("flagexception", flagException);
			handler.sendMessage(makeMessage(5, map));
		} else if (!exception.getMessageList().isEmpty()) {
			map.put("exception", exception);
			handler.sendMessage(makeMessage(4, map));
		} else {
			handler.sendMessage(makeMessage(0, map));
		}
	}

	@Override
	public void onRequestFailed(int code) {
		// A transport failure carries no map; the request layer's code goes in arg1.
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
}
