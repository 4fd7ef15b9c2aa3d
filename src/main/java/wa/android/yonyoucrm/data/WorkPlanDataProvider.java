/*
 * Builds work plan requests as one action under component WA00053, sends each one to the WA
 * servlet, and turns every action in the reply into a handler message carrying a WorkPlanPresenter
 * code. Both requests use addCommon for funinfo and the week's dates. onRequested tells the
 * replies apart by each action's type, and a list reply is rebuilt from the server's maps into
 * WorkPlanVO, Customer and ParamItem objects before it reaches the presenter.
 */
package wa.android.yonyoucrm.data;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.crm.comstants.ActionTypes;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.Customer;
import wa.android.yonyoucrm.vo.WorkPlanVO;
import wa.android.yonyoucrm.workplan.presenter.WorkPlanPresenter;

/**
 * The week's work plan: getWorkPlansList {funinfo, startdate, enddate} answers 2 (GET_WORKPLAN_LIST_OK)
 * with "flag" (the reply's flag: 0 a plan, 2 none yet), "workplanlist", "actionlist" and "paramlist";
 * submitWorkPlans {clientid, funinfo, startdate, enddate, workplanlist} answers 1 (SUBMIT_OK). A
 * refusal or a failed request answers -1 (REQUEST_FAILED) with the text to show.
 */
public class WorkPlanDataProvider extends WAVORequester {

	/**
	 * Used both to add the action and to find it again in the reply, so the two always match.
	 */
	private static final String COMPONENT = "WA00053";

	public WorkPlanDataProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void getWorkPlanList(FunInfoVO funInfo, String startDate, String endDate) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(ActionTypes.GET_WORKPLAN_LIST);
		addCommon(action, funInfo, startDate, endDate);
		send(action);
	}

	public void submitWorkPlan(String clientId, FunInfoVO funInfo, String startDate, String endDate,
			ArrayList<WorkPlanVO> plans, List<ParamItem> paramItems) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(ActionTypes.SUBMIT_WORKPLANS);
		// The client id goes in before the common params; a null id is sent as "".
		action.addPar("clientid", clientId == null ? "" : clientId);
		addCommon(action, funInfo, startDate, endDate);
		WAParValueList list = new WAParValueList();
		// plans must not be null; each plan's params become one item of the workplanlist group, in
		// list order.
		for (WorkPlanVO plan : plans) {
			list.addItem(plan.getParams());
		}
		action.addPar(WAParameterExt.newWAParameterGroup("workplanlist", list));
		// Extra param items are optional and left out when null.
		if (paramItems != null) {
			action.addPar(ParamItem.getListParams("paramitemlist", paramItems));
		}
		send(action);
	}

	private void addCommon(WAReqActionVO action, FunInfoVO funInfo, String startDate, String endDate) {
		// funInfo may be null here, and then no funinfo is sent; null dates are sent as "".
		if (funInfo != null) {
			action.addPar(funInfo.getParams("funinfo"));
		}
		action.addPar("startdate", startDate == null ? "" : startDate);
		action.addPar("enddate", endDate == null ? "" : endDate);
	}

	private void send(WAReqActionVO action) {
		WARequestVO requestVO = new WARequestVO(this);
		requestVO.addWAActionVO(COMPONENT, action);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		for (WAReqActionVO action : requestVO.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO res = action.resActionVO;
			// Flags 0 and 2 both count as success, and the flag is passed on in the list reply.
			// Anything else, or no reply, is a refusal whose text is the server's desc or, when
			// that is empty, the action type followed by noDataReturn.
			if (res == null || (res.flag != 0 && res.flag != 2)) {
				String desc = res == null || res.desc == null || res.desc.length() == 0
						? action.getActiontype() + context.getString(R.string.noDataReturn) : res.desc;
				handler.sendMessage(makeMessage(WorkPlanPresenter.REQUEST_FAILED, desc));
				continue;
			}
			Map<?, ?> data = null;
			// The reply data is the first return value of the first response, taken only when it
			// is a map; otherwise data stays null.
			if (!res.responseList.isEmpty() && !res.responseList.get(0).returnValue.isEmpty()
					&& res.responseList.get(0).returnValue.get(0) instanceof Map) {
				data = (Map<?, ?>) res.responseList.get(0).returnValue.get(0);
			}
			// The submit reply passes the raw map on; every other action is treated as the list
			// request.
			if (ActionTypes.SUBMIT_WORKPLANS.equals(action.getActiontype())) {
				handler.sendMessage(makeMessage(WorkPlanPresenter.SUBMIT_OK, data));
			} else {
				handler.sendMessage(makeMessage(WorkPlanPresenter.GET_WORKPLAN_LIST_OK, readList(res.flag, data)));
			}
		}
	}

	@Override
	public void onRequestFailed(int code) {
		// A failed request answers REQUEST_FAILED with the network error text, whatever the code.
		handler.sendMessage(makeMessage(WorkPlanPresenter.REQUEST_FAILED, context.getString(R.string.network_error)));
	}

	/** The list reply as the presenter reads it. */
	private static Map<String, Object> readList(int flag, Map<?, ?> data) {
		Map<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("flag", Integer.valueOf(flag));
		ArrayList<WorkPlanVO> plans = new ArrayList<WorkPlanVO>();
		// Each workplanlist row becomes a WorkPlanVO with its date, description and customers,
		// kept in the server's order.
		for (Map<?, ?> p : MapReader.maps(data, "workplanlist")) {
			WorkPlanVO plan = new WorkPlanVO();
			plan.setPlandate(MapReader.str(p, "plandate"));
			plan.setWorkplandesc(MapReader.str(p, "workplandesc"));
			List<Customer> customers = new ArrayList<Customer>();
			for (Map<?, ?> c : MapReader.maps(p, "customerlist")) {
				customers.add(readCustomer(c));
			}
			plan.setCustomerlist(customers);
			plans.add(plan);
		}
		map.put("workplanlist", plans);
		ArrayList<String> actions = new ArrayList<String>();
		// Actions are kept as their strings, whatever type the server sent.
		for (Object a : MapReader.list(data, "actionlist")) {
			actions.add(a.toString());
		}
		map.put("actionlist", actions);
		map.put("paramlist", readParams(data, "paramlist"));
		return map;
	}

	/**
	 * Copies one customer row field by field, each read as a string through MapReader, along with
	 * its own paramitemlist as ParamItems.
	 */
	private static Customer readCustomer(Map<?, ?> c) {
		Customer customer = new Customer();
		customer.setCustomerid(MapReader.str(c, "customerid"));
		customer.setCustomername(MapReader.str(c, "customername"));
		customer.setContactid(MapReader.str(c, "contactid"));
		customer.setContactname(MapReader.str(c, "contactname"));
		customer.setAssitid(MapReader.str(c, "assitid"));
		customer.setAssitname(MapReader.str(c, "assitname"));
		customer.setVisitpurpose(MapReader.str(c, "visitpurpose"));
		customer.setVisitaim(MapReader.str(c, "visitaim"));
		customer.setCustomersituation(MapReader.str(c, "customersituation"));
		customer.setVisitstrategy(MapReader.str(c, "visitstrategy"));
		customer.setCustomerproblem(MapReader.str(c, "customerproblem"));
		customer.setPopsaflag(MapReader.str(c, "popsaflag"));
		customer.setParamitemlist(readParams(c, "paramitemlist"));
		return customer;
	}

	/**
	 * Turns each map under key into a ParamItem, in order; both the customer rows and the list
	 * reply use it.
	 */
	private static ArrayList<ParamItem> readParams(Map<?, ?> map, String key) {
		ArrayList<ParamItem> params = new ArrayList<ParamItem>();
		for (Map<?, ?> m : MapReader.maps(map, key)) {
			ParamItem item = new ParamItem();
			item.setAttributes(m);
			params.add(item);
		}
		return params;
	}
}
