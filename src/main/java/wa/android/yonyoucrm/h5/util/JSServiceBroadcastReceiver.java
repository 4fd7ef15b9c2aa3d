/*
 * Turns local "summer" broadcasts into Handler messages: message what 1 whose obj is a map holding
 * the intent's "params" string. Other actions are ignored. The handler given at construction
 * receives the messages, and a null handler drops them.
 */
package wa.android.yonyoucrm.h5.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于接受h5，js server的广播，根据广播类型发送handler通知执行不一样的操作
 */
public class JSServiceBroadcastReceiver extends BroadcastReceiver {

    public static final String RECEIVE_TYPE_SUMMER = "wa.android.yonyoucrm.service.summer";

    private Handler mHandler;

    public JSServiceBroadcastReceiver(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a String throws NullPointerException when the intent has no action.
        switch (intent.getAction()) {
            case RECEIVE_TYPE_SUMMER:
                Message msg = new Message();
                msg.what = 1;
                Map<String, String> objMap = new HashMap<String, String>();
                // Value is null when the intent has no "params" extra; it is passed on as is.
                objMap.put("params", intent.getStringExtra("params"));
                msg.obj = objMap;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
                break;
            default:
                break;
        }
    }
}
