/*
 * Requests the visit tab's lists and turns each reply into what VisitFragment shows. Every request
 * ends in send(actionVO, funInfo), which adds funInfo's parameters and posts under WA00053. The
 * day requests add "date", and the period requests add "startdate" and "enddate". onRequested
 * passes every reply to one reader, which identifies the kind of reply by the first key it finds
 * in a fixed order. Any reply it cannot match is read as the subordinates' list. Static helpers
 * turn each visit map's nested lists into value objects.
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.data.ActionVO;
import wa.android.crm.comstants.ActionTypes;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.vo.CustomerVisitVO;
import wa.android.yonyoucrm.vo.GpsInfoVO;
import wa.android.yonyoucrm.vo.SubEventListVO;
import wa.android.yonyoucrm.vo.SubVisitVO;
import wa.android.yonyoucrm.vo.WorkItemVO;

/**
 * The visit tab's lists of a day: the user's own visits (getCustomerVisitList, what MSG_MINE with
 * "list" ArrayList&lt;CustomerVisitVO&gt; and the counts "donenum"/"totalnum") and the subordinates'
 * (getSubVisitList, what MSG_SUB with "sublist" SubEventListVO), and the days of a period that have
 * visits (getScheduleDateList / getSubScheduleDateList, what MSG_DATES with "dates" and "counts",
 * ArrayList&lt;String&gt; each), the share of a period's visits done (getVisitTaskCompleteRate, what
 * MSG_RATE with "donenum", "totalnum", "rate") and the ranking of the user and subordinates by visits
 * done (getVisitRankList, what MSG_RANK with "ranks", an ArrayList of {rank, username, donenum,
 * totalnum}). A refused reply is 5 with
 * "flagexception", an unreadable one 4 with "exception", a failed request -10.
 */
public class VisitListProvider extends WAVORequester {

	/**
	 * These are the "what" codes VisitFragment.handleListMessage switches on, alongside 4, 5 and
	 * -10, so none may equal those error codes or each other.
	 */
	public static final int MSG_MINE = 0;
	public static final int MSG_SUB = 3;
	public static final int MSG_DATES = 6;
	public static final int MSG_RATE = 7;
	public static final int MSG_RANK = 8;

	public VisitListProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** The user's own visits on date (yyyy-MM-dd). */
	public void getCustomerVisitList(FunInfoVO funInfo, String date) {
		send(ActionTypes.GET_CUSTOMER_VISITLIST, funInfo, date);
	}

	/** The subordinates' visits on date (yyyy-MM-dd). */
	public void getSubVisitList(FunInfoVO funInfo, String date) {
		send(ActionTypes.GET_SUB_VISITLIST, funInfo, date);
	}

	/** The days from start to end (yyyy-MM-dd) with the user's (sub: the subordinates') visits. */
	public void getScheduleDateList(FunInfoVO funInfo, String start, String end, boolean sub) {
		// sub picks only the action name. Both actions carry the same startdate and enddate, so
		// the reply's shape does not say which was asked.
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(sub ? ActionTypes.GET_SUBSCHEDULE_DATELIST
				: ActionTypes.GET_SCHEDULE_DATELIST);
		actionVO.addPar("startdate", start);
		actionVO.addPar("enddate", end);
		send(actionVO, funInfo);
	}

	/** The share of the user's visits from start to end (yyyy-MM-dd) that are done. */
	public void getVisitTaskCompleteRate(FunInfoVO funInfo, String start, String end) {
		sendPeriod(ActionTypes.GET_VISIT_TASK_COMPLETE_RATE, funInfo, start, end);
	}

	/** The user and the subordinates ranked by their visits done from start to end (yyyy-MM-dd). */
	public void getVisitRankList(FunInfoVO funInfo, String start, String end) {
		sendPeriod(ActionTypes.GET_VISIT_RANK_LIST, funInfo, start, end);
	}

	/**
	 * Builds the same two parameters as getScheduleDateList, for the actions whose name is fixed
	 * by the caller.
	 */
	private void sendPeriod(String action, FunInfoVO funInfo, String start, String end) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("startdate", start);
		actionVO.addPar("enddate", end);
		send(actionVO, funInfo);
	}

	private void send(String action, FunInfoVO funInfo, String date) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(action);
		actionVO.addPar("date", date);
		send(actionVO, funInfo);
	}

	/**
	 * funInfo must not be null, because its parameters are read here with no check. Every public
	 * method of this class leads to this line.
	 */
	private void send(WAReqActionVO actionVO, FunInfoVO funInfo) {
		WARequestVO requestVO = new WARequestVO(this);
		actionVO.addPar(funInfo.getParams("funinfo"));
		requestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		sendEachReply(vo.getReqComponentVO("WA00053").actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				// The order of these checks matters. A reply is classed by the first key found:
				// customervisitlist, then taskcompleterate, visitranklist and scheduledatelist.
				// Anything else becomes MSG_SUB.
				Map<?, ?> mine = MapReader.map(data, "customervisitlist");
				if (mine != null) {
					ArrayList<CustomerVisitVO> list = new ArrayList<CustomerVisitVO>();
					for (Map<?, ?> m : MapReader.maps(mine, "customervisit")) {
						list.add(visit(m));
					}
					map.put("list", list);
					// The counts stay as the server's strings, and may be null.
					// VisitFragment.showList shows null as "0".
					map.put("donenum", MapReader.str(mine, "donenum"));
					map.put("totalnum", MapReader.str(mine, "totalnum"));
					return MSG_MINE;
				}
				Map<?, ?> rate = MapReader.map(data, "taskcompleterate");
				if (rate != null) {
					map.put("donenum", MapReader.str(rate, "donenum"));
					map.put("totalnum", MapReader.str(rate, "totalnum"));
					map.put("rate", MapReader.str(rate, "rate"));
					return MSG_RATE;
				}
				if (data.containsKey("visitranklist")) {
					ArrayList<String[]> ranks = new ArrayList<String[]>();
					// Each rank is a four-element array in the fixed order rank, username,
					// donenum, totalnum. VisitFragment.showRanks reads r[0] to r[3] by position.
					for (Map<?, ?> r : MapReader.maps(MapReader.map(data, "visitranklist"), "visitrank")) {
						ranks.add(new String[] { MapReader.str(r, "rank"), MapReader.str(r, "username"),
								MapReader.str(r, "donenum"), MapReader.str(r, "totalnum") });
					}
					map.put("ranks", ranks);
					return MSG_RANK;
				}
				Map<?, ?> dates = MapReader.map(data, "scheduledatelist");
				// The key being present is enough here. A date list that MapReader.map does not
				// return as a map still answers MSG_DATES rather than falling through to the
				// subordinates' branch.
				if (dates != null || data.containsKey("scheduledatelist")) {
					ArrayList<String> days = new ArrayList<String>();
					ArrayList<String> counts = new ArrayList<String>();
					// days and counts are filled in step, so index i of one matches index i of the
					// other. VisitFragment.chooseDay pairs them by index.
					for (Map<?, ?> d : MapReader.maps(dates, "scheduledate")) {
						days.add(MapReader.str(d, "date"));
						counts.add(MapReader.str(d, "count"));
					}
					map.put("dates", days);
					map.put("counts", counts);
					return MSG_DATES;
				}
				// This branch is reached by every reply not matched above, including one with no
				// subeventlist at all.
				Map<?, ?> sub = MapReader.map(data, "subeventlist");
				SubEventListVO events = new SubEventListVO();
				events.setDonenum(MapReader.str(sub, "donenum"));
				events.setUndonenum(MapReader.str(sub, "undonenum"));
				events.setTotalnum(MapReader.str(sub, "totalnum"));
				events.setParamitemlist(params(sub));
				List<SubVisitVO> list = new ArrayList<SubVisitVO>();
				for (Map<?, ?> m : MapReader.maps(sub, "dayeventlist")) {
					list.add(subVisit(m));
				}
				events.setDayeventlist(list);
				map.put("sublist", events);
				return MSG_SUB;
			}
		});
	}

	/**
	 * visit and subVisit read the same core fields and the same four nested lists. Only visit
	 * reads vofficephone, and only subVisit reads level, status, address, visitorinfo and
	 * ischanged.
	 */
	private static CustomerVisitVO visit(Map<?, ?> m) {
		CustomerVisitVO vo = new CustomerVisitVO();
		vo.setCustomerid(MapReader.str(m, "customerid"));
		vo.setCustomername(MapReader.str(m, "customername"));
		vo.setLastvisittime(MapReader.str(m, "lastvisittime"));
		vo.setVisittype(MapReader.str(m, "visittype"));
		vo.setEventid(MapReader.str(m, "eventid"));
		vo.setEventstatus(MapReader.str(m, "eventstatus"));
		vo.setBusinessid(MapReader.str(m, "businessid"));
		vo.setBusinessstate(MapReader.str(m, "businessstate"));
		vo.setEventsrctype(MapReader.str(m, "eventsrctype"));
		vo.setTel(MapReader.str(m, "tel"));
		vo.setVofficephone(MapReader.str(m, "vofficephone"));
		vo.setWorkitem(workItems(m));
		vo.setGpsinfo(gpsInfo(m));
		vo.setParamitemlist(params(m));
		vo.setScheactionlist(actions(m));
		return vo;
	}

	private static SubVisitVO subVisit(Map<?, ?> m) {
		SubVisitVO vo = new SubVisitVO();
		vo.setCustomerid(MapReader.str(m, "customerid"));
		vo.setCustomername(MapReader.str(m, "customername"));
		vo.setLastvisittime(MapReader.str(m, "lastvisittime"));
		vo.setVisittype(MapReader.str(m, "visittype"));
		vo.setEventid(MapReader.str(m, "eventid"));
		vo.setEventstatus(MapReader.str(m, "eventstatus"));
		vo.setBusinessid(MapReader.str(m, "businessid"));
		vo.setBusinessstate(MapReader.str(m, "businessstate"));
		vo.setEventsrctype(MapReader.str(m, "eventsrctype"));
		vo.setTel(MapReader.str(m, "tel"));
		vo.setLevel(MapReader.str(m, "level"));
		vo.setStatus(MapReader.str(m, "status"));
		vo.setAddress(MapReader.str(m, "address"));
		vo.setVisitorinfo(MapReader.str(m, "visitorinfo"));
		vo.setIschanged(MapReader.str(m, "ischanged"));
		vo.setWorkitem(workItems(m));
		vo.setGpsinfo(gpsInfo(m));
		vo.setParamitemlist(params(m));
		vo.setScheactionlist(actions(m));
		return vo;
	}

	private static List<WorkItemVO> workItems(Map<?, ?> m) {
		// Each helper builds a new list, so a visit with no entries under the key gets an empty
		// list rather than null.
		List<WorkItemVO> list = new ArrayList<WorkItemVO>();
		for (Map<?, ?> w : MapReader.maps(m, "workitem")) {
			WorkItemVO item = new WorkItemVO();
			item.setAttributes(w);
			list.add(item);
		}
		return list;
	}

	private static List<GpsInfoVO> gpsInfo(Map<?, ?> m) {
		List<GpsInfoVO> list = new ArrayList<GpsInfoVO>();
		for (Map<?, ?> g : MapReader.maps(m, "gpsinfo")) {
			// The constructor takes longitude, latitude, elevation and address in this order, read
			// from the keys jlongitude, wlatitude, helevation and address.
			list.add(new GpsInfoVO(MapReader.str(g, "jlongitude"), MapReader.str(g, "wlatitude"),
					MapReader.str(g, "helevation"), MapReader.str(g, "address")));
		}
		return list;
	}

	private static List<ParamItem> params(Map<?, ?> m) {
		List<ParamItem> list = new ArrayList<ParamItem>();
		for (Map<?, ?> p : MapReader.maps(m, "paramitemlist")) {
			ParamItem item = new ParamItem();
			item.setAttributes(p);
			list.add(item);
		}
		return list;
	}

	private static List<ActionVO> actions(Map<?, ?> m) {
		List<ActionVO> list = new ArrayList<ActionVO>();
		for (Map<?, ?> a : MapReader.maps(m, "scheactionlist")) {
			ActionVO action = new ActionVO();
			action.setAttributes(a);
			list.add(action);
		}
		return list;
	}
}
