/*
 * Sends one action of this component to the server's WA servlet and turns each returned action
 * into exactly one handler message. Subclasses build the action and, through read, decide what the
 * screen receives. The base class's context, handler and makeMessage carry every result back to
 * the screen.
 */
package wa.android.Contacts.dataprovider;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.contacts.R;

/**
 * Base of the address-book providers (component WA00053): a refused reply or a failed transport
 * goes to the screen as what 110 with the "desc" to show; an unreadable reply as what -1.
 */
abstract class ContactsProvider extends WAVORequester {

	static final String COMPONENT = "WA00053";

	/** What a refusal or a transport failure is sent with: {desc}. */
	public static final int WHAT_DESC = 110;

	ContactsProvider(BaseActivity context, Handler handler, int msgId) {
		super(context, handler, msgId);
	}

	/**
	 * The URL is built from the saved server on each call, so a changed connection takes effect on
	 * the next request.
	 */
	void send(WAReqActionVO action) {
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, action, this);
	}

	/** Puts what the screen reads into out from the action's first returned map; returns the what code. */
	abstract int read(Map<?, ?> data, Map<String, Object> out);

	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> actions = vo.getReqComponentVO(COMPONENT).actionList;
		for (WAReqActionVO action : actions) {
			WAResActionVO resVO = action.resActionVO;
			Map<String, Object> map = new HashMap<String, Object>();
			// Flag 0 means accepted. A missing result or a non-zero flag goes out as 110 with the
			// server's desc, or, when there is none, with the action's type followed by the
			// no-data text.
			if (resVO == null || resVO.flag != 0) {
				map.put("desc", resVO == null || resVO.desc == null
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				handler.sendMessage(makeMessage(WHAT_DESC, map));
				continue;
			}
			int what;
			// When the reply's maps lack the expected shape, read throws, for example
			// ClassCastException or NullPointerException. That becomes what -1 with the no-data
			// text instead of escaping the callback.
			try {
				what = read(BaseTempInitDataProvider.firstReturnValue(resVO), map);
			} catch (RuntimeException e) {
				map.put("desc", action.getActiontype() + context.getString(R.string.noDataReturn));
				what = -1;
			}
			handler.sendMessage(makeMessage(what, map));
		}
	}

	@Override
	public void onRequestFailed(int code) {
		// The failure code is not passed on; the screen sees only the network-error text.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("desc", context.getString(R.string.network_error));
		handler.sendMessage(makeMessage(WHAT_DESC, map));
	}
}
