/*
 * Requests the tab contents of a customer detail and turns each reply into one Handler message
 * whose what is the tab constant. Every call builds an action that carries id and optional
 * funinfo. send then wraps that action in its own request, and the request's private listener
 * reads the reply with the ReplyReader the caller chose. Each tab's parser therefore travels with
 * its request and is not picked by action type. The three paged tabs share getPage and differ only
 * in action name and message code. The related groups are read over a fixed set of type keys.
 */
package wa.android.crm.customer.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.NoMajorList;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * What the tabs of the customer detail list for one customer (id, funinfo): one page (startline,
 * count) of its action records (getCustomerActionRecordList, 20), sales orders
 * (getCustomerSalesOrderList, 22) or assist orders (getCustomerAssistOrderList, 24), each as
 * {nomajorlist, isAddMore}; its related records by type (getCustomerRelatedGroups, 21: one
 * NoMajorList per type key and "actiondesclist"). A refused reply is 5 {flagexception}, an
 * unreadable one 4 {exception}, a transport failure -10.
 */
public class CustomerTabsProvider extends WAVORequester {

	public static final int ACTION_RECORDS = 20;
	public static final int RELATED_GROUPS = 21;
	public static final int SALES_ORDERS = 22;
	public static final int ASSIST_ORDERS = 24;

	/** The keys of the related groups, in the order the tab shows them. */
	public static final String[] GROUP_TYPES = { "Lead", "BNSOportunity", "Contact", "CustomerEquipment",
			"CompeteOrder", "Receivables" };

	private static final String COMPONENT = "WA00053";

	public CustomerTabsProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void getActionRecords(String id, FunInfoVO funInfo, int startline, int count, boolean isAddMore) {
		getPage("getCustomerActionRecordList", ACTION_RECORDS, id, funInfo, startline, count, isAddMore);
	}

	public void getSalesOrders(String id, FunInfoVO funInfo, int startline, int count, boolean isAddMore) {
		getPage("getCustomerSalesOrderList", SALES_ORDERS, id, funInfo, startline, count, isAddMore);
	}

	public void getAssistOrders(String id, FunInfoVO funInfo, int startline, int count, boolean isAddMore) {
		getPage("getCustomerAssistOrderList", ASSIST_ORDERS, id, funInfo, startline, count, isAddMore);
	}

	private void getPage(String actionType, final int what, String id, FunInfoVO funInfo, int startline, int count,
			final boolean isAddMore) {
		WAReqActionVO action = action(actionType, id, funInfo);
		// Paging numbers are sent as text, e.g. startline 21 and count 20 become "21" and "20".
		action.addPar("startline", String.valueOf(startline));
		action.addPar("count", String.valueOf(count));
		// what and isAddMore are final so the anonymous reader can capture them; isAddMore is
		// never sent to the server and is only echoed into the message map.
		send(action, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				NoMajorList list = new NoMajorList();
				list.setAttributes((Map<?, ?>) data.get("nomajorlist"));
				map.put("nomajorlist", list);
				map.put("isAddMore", isAddMore);
				return what;
			}
		});
	}

	public void getRelatedGroups(String id, FunInfoVO funInfo) {
		send(action("getCustomerRelatedGroups", id, funInfo), new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				Map<?, ?> groups = (Map<?, ?>) data.get("relatedgroups");
				// One NoMajorList per key of GROUP_TYPES, each stored in the message map under
				// that type name.
				for (String type : GROUP_TYPES) {
					NoMajorList list = new NoMajorList();
					list.setAttributes((Map<?, ?>) groups.get(type));
					map.put(type, list);
				}
				// The action descriptions are passed on as the raw reply object, without parsing.
				map.put("actiondesclist", groups.get("actiondesclist"));
				return RELATED_GROUPS;
			}
		});
	}

	private WAReqActionVO action(String type, String id, FunInfoVO funInfo) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(type);
		action.addPar("id", id);
		// funinfo is added only when a FunInfoVO is given and it yields a parameter; otherwise the
		// action goes without it.
		if (funInfo != null) {
			WAParameterExt funinfo = funInfo.getParams("funinfo");
			if (funinfo != null) {
				action.addPar(funinfo);
			}
		}
		return action;
	}

	private void send(WAReqActionVO action, final ReplyReader reader) {
		// A separate requester for each call shares this provider's context, handler and msgId,
		// and its onRequested uses the reader given to this call.
		WARequestVO request = new WARequestVO(new WAVORequester(context, handler, msgId) {
			@Override
			public void onRequested(WARequestVO vo) {
				sendEachReply(vo.getReqComponentVO(COMPONENT).actionList, reader);
			}
		});
		request.addWAActionVO(COMPONENT, action);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, request);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		// Each request is told to its own listener (send), which knows how to read its reply.
	}
}
