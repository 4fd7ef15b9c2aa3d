package wa.android.crm.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.AddressListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.R;

/**
 * The places one level below an address (countries when there is no parent), for the address
 * picker. Messages: 0 {"addresslist": AddressListVO}; 4 "exception"; 5 "flagexception"; -10
 * transport failure (arg1 = code).
 */
public class AddressProvider extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	public AddressProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/** contextid: the parent place ("" for the countries); countryid: the country it lies in. */
	public void getLowerLevelAddressReferTo(String contextid, String countryid) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getLowerLevelAddressReferTo");
		actionVO.addPar("parentid", contextid == null ? "" : contextid);
		actionVO.addPar("countryid", countryid == null ? "" : countryid);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		for (WAReqActionVO action : requestVO.getReqComponentVO(COMPONENT).actionList) {
			WAResActionVO resVO = action.resActionVO;
			Map<String, Object> map = new HashMap<String, Object>();
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				flagException.getFlagmessageList().add(resVO == null || resVO.desc == null
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				map.put("flagexception", flagException);
				handler.sendMessage(makeMessage(5, map));
				continue;
			}
			try {
				Map<?, ?> data = BaseTempInitDataProvider.firstReturnValue(resVO);
				AddressListVO list = new AddressListVO();
				list.setAttributes((Map<?, ?>) data.get("addresslist"));
				map.put("addresslist", list);
				handler.sendMessage(makeMessage(0, map));
			} catch (Exception e) {
				ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
				exception.getMessageList().add(action.getActiontype() + " " + e.getMessage());
				map.put("exception", exception);
				handler.sendMessage(makeMessage(4, map));
			}
		}
	}

	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
}
