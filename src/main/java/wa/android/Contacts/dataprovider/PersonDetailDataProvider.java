/*
 * Requests one person's details and parses the reply's person map into a PersonVO, which
 * PersonDetailActivity's handler receives under what 0.
 */
package wa.android.Contacts.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.Contacts.data.PersonVO;
import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;

/**
 * One person's details ("getPersonDetail": psnid, funinfo; the tree never sends it, so the name
 * is this provider's). Replies: 0 {person: PersonVO}, 110 {desc} when refused or unreachable.
 */
public class PersonDetailDataProvider extends ContactsProvider {

	public static final String ACTION = "getPersonDetail";

	public PersonDetailDataProvider(BaseActivity context, Handler handler, int msgId) {
		super(context, handler, msgId);
	}

	public void getPersonDetail(String psnid, FunInfoVO funInfo) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(ACTION);
		// A null psnid is sent as the empty string.
		action.addPar("psnid", psnid == null ? "" : psnid);
		action.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		send(action);
	}

	@Override
	int read(Map<?, ?> data, Map<String, Object> out) {
		PersonVO person = new PersonVO();
		// Unlike the department list, a missing person map makes PersonVO.setAttributes throw;
		// ContactsProvider turns that into what -1.
		person.setAttributes((Map) data.get("person"));
		out.put("person", person);
		return 0;
	}
}
