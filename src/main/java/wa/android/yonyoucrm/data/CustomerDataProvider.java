/*
 * Builds one getReferCustomerList action under component WA00053, sends it to the WA servlet, and
 * turns each action in the reply into one message on the screen's handler. The request and the
 * reply handling find each other through that component code, which both use.
 */
package wa.android.yonyoucrm.data;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.crm.comstants.ActionTypes;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.MapReader;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.CustomerVO;
import wa.android.yonyoucrm.vo.GpsInfoVO;

/**
 * The customers a temporary visit can be made to (getReferCustomerList): by text, or near the given
 * position within a distance. Replies: 1 with an ArrayList&lt;CustomerVO&gt;, 5 with "flagexception" when
 * the server refuses, -1 with a text when the reply can't be read or the request fails.
 */
public class CustomerDataProvider extends WAVORequester {

	public CustomerDataProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/**
	 * One page (startline 1, 26, ...; count rows) of the org's customers matching cond; with gps and a
	 * distance (km) only those that near. type says what the list is for ("newSchedule").
	 */
	public void getCustomerData(FunInfoVO funInfo, String cond, String startline, String count, String type,
			List<GpsInfoVO> gps, String distance) {
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ActionTypes.GET_CUSTOMER_REFERLIST);
		// A null condition or distance is sent as ""; startline, count and type are sent as given.
		actionVO.addPar("condition", cond == null ? "" : cond);
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", count);
		actionVO.addPar("type", type);
		actionVO.addPar("distance", distance == null ? "" : distance);
		// Only the first position is sent; a null or empty list sends no position.
		if (gps != null && !gps.isEmpty()) {
			actionVO.addPar(gps.get(0).getParams("gpsinfo"));
		}
		// funInfo must not be null, as its params are read without a check.
		actionVO.addPar(funInfo.getParams("funinfo"));
		requestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		// Each action in the component gets its own reply message.
		for (WAReqActionVO action : vo.getReqComponentVO("WA00053").actionList) {
			WAResActionVO resVO = action.resActionVO;
			// A missing reply or any non-zero flag is a refusal, whose text is the server's desc,
			// or noDataReturn when that is empty. The loop continues, so later actions are still
			// answered.
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO ex = new ExceptionEncapsulationVO();
				ex.getFlagmessageList().add(resVO == null || resVO.desc == null || resVO.desc.length() == 0
						? context.getString(R.string.noDataReturn) : resVO.desc);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("flagexception", ex);
				handler.sendMessage(makeMessage(5, map));
				continue;
			}
			try {
				// The customers sit under customerlist, one map per customer row; only these six
				// fields are copied.
				Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
				ArrayList<CustomerVO> list = new ArrayList<CustomerVO>();
				for (Map<?, ?> m : MapReader.maps(MapReader.map(data, "customerlist"), "customer")) {
					CustomerVO c = new CustomerVO();
					c.setCustomerid(MapReader.str(m, "customerid"));
					c.setCustomername(MapReader.str(m, "customername"));
					c.setCustomeraddr(MapReader.str(m, "customeraddr"));
					c.setCustomerindustry(MapReader.str(m, "customerindustry"));
					c.setCustomertype(MapReader.str(m, "customertype"));
					c.setLastvisitdate(MapReader.str(m, "lastvisitdate"));
					list.add(c);
				}
				handler.sendMessage(makeMessage(1, list));
			} catch (Exception e) {
				handler.sendMessage(makeMessage(-1, context.getString(R.string.noDataReturn)));
			}
		}
	}

	/** The screen has no network-failure code of its own: -1 with the network error text. */
	@Override
	public void onRequestFailed(int code) {
		handler.sendMessage(makeMessage(-1, context.getString(R.string.network_error)));
	}
}
