/*
 * Requests a department's people and wraps the reply's personlist map in a PersonListVO under the
 * same key, for the screen's what 0 handling.
 */
package wa.android.Contacts.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.Contacts.data.PersonListVO;
import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;

/**
 * A department's people ("getDeptPsnList": deptid, funinfo; an empty deptid asks for the user's own
 * department). Replies: 0 {personlist: PersonListVO}, 110 {desc} when refused or unreachable.
 */
public class DeptPsnListDataProvider extends ContactsProvider {

	public static final String ACTION = "getDeptPsnList";

	public DeptPsnListDataProvider(BaseActivity context, Handler handler, int msgId) {
		super(context, handler, msgId);
	}

	public void getDeptPsnList(String deptid, FunInfoVO funInfo) {
		WAReqActionVO action = WAReqActionVO.createCommonActionVO(ACTION);
		// A null deptid is sent as the empty string, so the parameter is always present.
		action.addPar("deptid", deptid == null ? "" : deptid);
		action.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		send(action);
	}

	@Override
	int read(Map<?, ?> data, Map<String, Object> out) {
		PersonListVO list = new PersonListVO();
		// A missing personlist gives an empty PersonListVO rather than an error.
		list.setAttributes((Map) data.get("personlist"));
		out.put("personlist", list);
		return 0;
	}
}
