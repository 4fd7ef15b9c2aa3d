// Stand-in for the HTML5+ runtime's callback helper (io.dcloud), a host that can't be had here.
// execCallback answers a page's plus.bridge.exec call: it runs
// plus.bridge.callbackFromNative(callbackId, {status, message, keepCallback}) in the page, which the
// bridge script of PlusWebview turns into the call's success (OK) or failure callback.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public final class JSUtil {

    /** Status of a success. */
    public static final int OK = 1;

    /** Status of a failure. */
    public static final int ERROR = 9;

    private JSUtil() {
    }

    /** Answers the call with a text. */
    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        send(webview, callbackId, JSONObject.quote(message), status, keepCallback);
    }

    /** Answers the call with an object. */
    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        send(webview, callbackId, String.valueOf(message), status, keepCallback);
    }

    private static void send(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.evalJS("plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId) + ", {\"status\":" + status
                + ",\"message\":" + message + ",\"keepCallback\":" + keepCallback + "});");
    }
}
