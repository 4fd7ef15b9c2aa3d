/*
 * Answers the page's "appcontext" query with the signed-in user's id and name, an empty password,
 * the org id, and the combined function list. The values come from SavedLoginConfig, Constants and
 * FuncVO, and the result goes to onFinish with code 5.
 */
package wa.android.yonyoucrm.h5.services.context;

import android.os.Handler;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.android.common.network.login.SavedLoginConfig;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.h5.services.JSContextsService;
import wa.android.yonyoucrm.h5.services.JSServiceUtils;

/**
 * Html5 应用上下文服务类
 */
public class JSAppContextService extends JSContextsService {
	private static final String SERVICENAME = "appcontext";// 服务名称

	public JSAppContextService(IWebview pWebview, Handler handler) {
		super(SERVICENAME, pWebview, handler);
	}

	@Override
	public void onProcess(JSONObject param) {
		SavedLoginConfig config = SavedLoginConfig
				.getInstance(pWebview.getContext());
		try {
			JSONObject result = new JSONObject();
			result.put("userid", config.getUserId());
			result.put("username", config.getUserName());
			// The password field is always sent as an empty string.
			result.put("password", "");
			result.put("orgid", Constants.getOrgId(pWebview.getContext()));

			List<FuncVO> gridList = FuncVO.getFuncList("show_list", pWebview.getContext());
			List<FuncVO> barList = FuncVO.getFuncList("bottom_bar", pWebview.getContext());
			// When either list is null they are not merged, and only gridList, which may itself be
			// null, is transformed.
			if(gridList!=null && barList!=null){
				// The grid list is copied first, so adding the bar items does not change the list
				// that getFuncList returned.
				gridList = new ArrayList<FuncVO>(gridList);
				gridList.addAll(barList);
			}
			JSONArray funListJsonArray = (JSONArray) JSServiceUtils.transform(gridList);
			// The funlist key is added only when the transform gives a non-null array.
			if(funListJsonArray != null){
				result.put("funlist", funListJsonArray);
			}
			onFinish(5, result);
		} catch (Exception e) {
			// Any exception is only logged, and onFinish is not called.
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}
}
