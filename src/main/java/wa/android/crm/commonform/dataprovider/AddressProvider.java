/*
 * Sends one getLowerLevelAddressReferTo request and hands the reply to the inherited
 * sendEachReply. It supplies only a ReplyReader that parses each reply's data map into an
 * AddressListVO.
 */
package wa.android.crm.commonform.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.AddressListVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;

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
		// Null ids go out as "", so a null parent asks for the same top level as an explicit "".
		actionVO.addPar("parentid", contextid == null ? "" : contextid);
		actionVO.addPar("countryid", countryid == null ? "" : countryid);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		sendEachReply(requestVO.getReqComponentVO(COMPONENT).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				// The list is built even when "addresslist" is absent, and setAttributes then
				// receives null. The 0 this method returns is the message what that the handler
				// sees.
				AddressListVO list = new AddressListVO();
				list.setAttributes((Map<?, ?>) data.get("addresslist"));
				map.put("addresslist", list);
				return 0;
			}
		});
	}
}
