/*
 * Builds the search action from the person's id, the function info and the asker's GPS group, and
 * sends it through ContactsProvider. The message id given to the base class is always 100.
 */
package wa.android.Contacts.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;

/**
 * Asks the server to find a person by push: the person is sent a location request carrying the
 * asker's position, and answers with a push that opens the person's map
 * (CRMNotificationProcesser). The action name "searchPersonInPush" (psnid, funinfo, gpslocation) is
 * this provider's; the tree hides it. Replies: 110 {desc} whether sent or refused.
 */
public class SearchPersonInPushProvider extends ContactsProvider {

	public static final String ACTION = "searchPersonInPush";

	public SearchPersonInPushProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	public void SendPearchPerson(FunInfoVO funInfo, String psnid, GpsInfoVO gpsInfo) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(ACTION);
		action.addPar("psnid", psnid == null ? "" : psnid);
		action.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		// Without a position, an empty gpslocation group is still sent, so the action always
		// carries all three parameters.
		action.addPar(gpsInfo != null ? gpsInfo.getParams("gpslocation")
				: WAParameterExt.newWAParameterGroup("gpslocation", new WAParValueList()));
		send(action);
	}

	@Override
	int read(Map<?, ?> data, Map<String, Object> out) {
		// Success also answers 110, with the server's desc, so the screen shows the outcome the
		// same way as a refusal. A missing desc is stored as null.
		out.put("desc", data.get("desc"));
		return WHAT_DESC;
	}
}
