/*
 * Passes the page's "extend.params" value on to native code through a local broadcast. The intent
 * action is the same string that JSServiceBroadcastReceiver checks for, so that receiver delivers
 * the value to its Handler.
 */
package wa.android.yonyoucrm.h5.services.url;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONException;
import org.json.JSONObject;

import wa.android.yonyoucrm.h5.services.JSService;

/**
 * url服务类
 * 
 * 1、提供调用服务方法onPreProcess
 */
public class JSSummerService extends JSService<JSONObject> {

    private static final String SUMMER_SERVICE_NAME = "summer";

    private static final String SUMMER_SERVICE_TYPE = "url";

    public JSSummerService(IWebview pWebview, Handler handler) {
        this(SUMMER_SERVICE_NAME, SUMMER_SERVICE_TYPE, pWebview, handler);
    }

    public JSSummerService(String name, String type, IWebview pWebview, Handler handler) {
        super(name, type, pWebview, handler);
    }

    @Override
    public void onPreProcess(JSONObject params) {
        String parmas = null;
        try {
            // Needs params.extend to be a JSON object that has a "params" key; the value is sent
            // as its toString text, so a nested object arrives as JSON text.
            parmas = ((JSONObject) params.get("extend")).get("params").toString();
            Intent intent = new Intent();
            // This action must match JSServiceBroadcastReceiver.RECEIVE_TYPE_SUMMER, or the
            // broadcast reaches no receiver.
            intent.setAction("wa.android.yonyoucrm.service.summer");
            intent.putExtra("params", parmas);
            LocalBroadcastManager.getInstance(pWebview.getContext()).sendBroadcast(intent);
        } catch (JSONException e) {
            // A missing "extend" or "params" key ends up here, and nothing is broadcast.
            e.printStackTrace();
        }
    }
}
