/*
 * Builds the two WA00053 requests the early-warning list sends and turns each reply into a Message
 * for the activity's handler. Both requests go through send to the same servlet. onRequested reads
 * each returned action through sendEachReply and classifies a reply by its content: one holding a
 * "majorlist" map is a list page, and any other counts as a save.
 */
package wa.android.yonyoucrm.objectfilterlist.provider;

import android.os.Handler;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.util.Constants;

/**
 * The early-warning list's requests (WA00053): one page of the list a push names by its param items
 * (0 with "majorlist", a MajorObjectList), and the save of edited base amounts (7). Refusals 5
 * "flagexception", unreadable replies 4 "exception", the network -10.
 */
public class ObjectFilterListProvider extends WAVORequester {

	public static final int LIST = 0;
	public static final int SAVED = 7;

	public ObjectFilterListProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void getFilterList(FunInfoVO funInfo, List<ParamItem> params, String startline, String count) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getObjectFilterList");
		// funInfo must not be null here; the activity substitutes an empty one when the extra is
		// absent.
		actionVO.addPar(funInfo.getParams("funinfo"));
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", count);
		// The param items are added only when getListParams yields a group for them.
		WAParameterExt items = ParamItem.getListParams("paramitemlist", params);
		if (items != null) {
			actionVO.addPar(items);
		}
		send(actionVO);
	}

	/** Sends each row's id with its "baseamount" item. */
	public void saveBaseAmount(List<MajorObjectVO> rows) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("saveBaseAmount");
		actionVO.addPar("orgid", Constants.getOrgId(context));
		WAParValueList list = new WAParValueList();
		for (MajorObjectVO row : rows) {
			// Only items keyed baseamount are sent, and a null value goes out as empty text. A row
			// without such an item is left out, and a row with several gives several entries.
			for (ObjectListItem item : row.getObjectListItemList()) {
				if ("baseamount".equals(item.getKey())) {
					WAParValueVO value = new WAParValueVO();
					value.addField("id", row.getId());
					value.addField("baseamount", item.getValue() == null ? "" : item.getValue());
					list.addItem(value);
				}
			}
		}
		// All entries travel in one group, so a single request saves every row; an empty rows list
		// still sends an empty group.
		actionVO.addPar(WAParameterExt.newWAParameterGroup("baseamountlist", list));
		send(actionVO);
	}

	private void send(WAReqActionVO actionVO) {
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		sendEachReply(vo.getReqComponentVO("WA00053").actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				if (data != null && data.get("majorlist") instanceof Map) {
					MajorObjectList list = new MajorObjectList();
					// The raw majorlist map is wrapped in a MajorObjectList and put under the same
					// key the activity reads.
					list.setAttributes((Map) data.get("majorlist"));
					map.put("majorlist", list);
					return LIST;
				}
				// Any reply that is not a list page is reported with the code the activity treats
				// as a finished save.
				return SAVED;
			}
		});
	}
}
