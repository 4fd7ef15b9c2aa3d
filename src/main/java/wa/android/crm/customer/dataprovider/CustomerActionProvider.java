/*
 * Builds the two requests of the make-official flow and turns each action result into one Handler
 * message. Both requests go through send to the same servlet under the same component. onRequested
 * gets the whole request back and walks every action of that component, so one reply gives one
 * message per action. A missing or refused result is checked before the action type, so a refused
 * change and a refused type page both arrive as message 10, and only a successful type page is
 * parsed.
 */
package wa.android.crm.customer.dataprovider;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.crm.customer.data.BaseCustomTypeListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

/**
 * Making a potential customer official: one page of the base customer types ("getCustomerType":
 * orgid, condition, startline, count, isleaf, level) and the change itself ("changeCustomToOfficial":
 * id, baseclassid, funinfo, gpslocation). Messages: 110 {basecustyplist}, 113 done, 10
 * {flagexception} refused, 9 {exception} unreadable, -10 transport failure (arg1 = code).
 */
public class CustomerActionProvider extends WAVORequester {

	public static final String TYPE_ACTION = "getCustomerType";
	public static final String OFFICIAL_ACTION = "changeCustomToOfficial";

	private static final String COMPONENT = "WA00053";

	public CustomerActionProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/**
	 * leafOnly: only the types without sub-types (those a customer can be filed under); level: only
	 * the types at that depth of the type tree (1 = top), 0 for any.
	 */
	public void getCustomerType(String condition, String startline, String count, boolean leafOnly, int level) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(TYPE_ACTION);
		actionVO.addPar("orgid", Constants.getOrgId(context));
		// A null condition is sent as an empty string, so the parameter is always present.
		actionVO.addPar("condition", condition == null ? "" : condition);
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", count);
		actionVO.addPar("isleaf", leafOnly ? "Y" : "N");
		// level goes out as text, e.g. 0 becomes "0".
		actionVO.addPar("level", String.valueOf(level));
		send(actionVO);
	}

	/** id: the customer; baseclassid: the chosen base customer type. */
	public void changeCustomToOfficial(String id, String baseclassid, List<FunInfoVO> funinfos, GpsInfoVO gps) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(OFFICIAL_ACTION);
		// A null id goes out as an empty string, while baseclassid is handed to addPar unchanged.
		actionVO.addPar("id", id == null ? "" : id);
		actionVO.addPar("baseclassid", baseclassid);
		// The funinfo group is always added, and is empty when funinfos is null; each FunInfoVO
		// becomes one item, in list order.
		WAParValueList funs = new WAParValueList();
		if (funinfos != null) {
			for (FunInfoVO fun : funinfos) {
				funs.addItem(BaseTempInitDataProvider.funInfoValue(fun));
			}
		}
		actionVO.addPar(WAParameterExt.newWAParameterGroup("funinfo", funs));
		// The location is optional: with no gps the parameter is left out.
		if (gps != null) {
			actionVO.addPar(gps.getParams("gpslocation"));
		}
		send(actionVO);
	}

	private void send(WAReqActionVO actionVO) {
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		for (WAReqActionVO action : vo.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO resVO = action.resActionVO;
			Map<String, Object> map = new HashMap<String, Object>();
			// resVO is tested for null before flag is read, and the same test guards desc below,
			// so a missing result never throws here.
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				flagException.getFlagmessageList().add(resVO == null || TextUtils.isEmpty(resVO.desc)
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				map.put("flagexception", flagException);
				handler.sendMessage(makeMessage(10, map));
				continue;
			}
			// A successful change carries no data, so message 113 goes out with an empty map.
			if (OFFICIAL_ACTION.equals(action.getActiontype())) {
				handler.sendMessage(makeMessage(113, map));
				continue;
			}
			// Any exception while reading the first return value or casting its entry, such as a
			// missing or wrongly typed value, becomes message 9 and does not escape the callback.
			try {
				Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
				BaseCustomTypeListVO list = new BaseCustomTypeListVO();
				// If basecustyplist is absent, the cast of null succeeds and setAttributes leaves
				// the list null, so the screen still gets message 110.
				list.setAttributes((Map<?, ?>) data.get("basecustyplist"));
				map.put("basecustyplist", list);
				handler.sendMessage(makeMessage(110, map));
			} catch (Exception e) {
				ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
				exception.getMessageList().add(action.getActiontype() + " " + context.getString(R.string.noDataReturn));
				map.put("exception", exception);
				handler.sendMessage(makeMessage(9, map));
			}
		}
	}
}
