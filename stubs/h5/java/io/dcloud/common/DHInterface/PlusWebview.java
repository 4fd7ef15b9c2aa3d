// Stand-in for the HTML5+ runtime's page host (io.dcloud), a host that can't be had here: it holds a
// plain WebView, gives the page a small plus.bridge script (exec, callbackFromNative, the "plusready"
// event) and carries the page's exec(feature, action, args) calls to the plug-in registered under that
// feature name, on the main thread, as action(IWebview, JSONArray). Nothing more of the runtime.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PlusWebview implements IWebview {

    /** The name the bridge object has in the page. */
    public static final String BRIDGE = "_plusBridge";

    /** The page side of the bridge, run when a page has loaded. */
    static final String BRIDGE_JS = "(function(){if(window.plus&&window.plus.bridge)return;"
            + "var cbs={},n=0;window.plus=window.plus||{};"
            + "plus.bridge={callbackId:function(ok,fail){var id='cb'+(++n);cbs[id]={ok:ok,fail:fail};return id;},"
            + "exec:function(f,a,args){" + BRIDGE + ".exec(f,a,JSON.stringify(args));},"
            + "callbackFromNative:function(id,r){var c=cbs[id];if(!c)return;if(!r.keepCallback)delete cbs[id];"
            + "var fn=r.status==1?c.ok:c.fail;if(fn)fn(r.message);}};"
            + "document.dispatchEvent(new Event('plusready'));})();";

    private final WebView webView;
    private final Map<String, StandardFeature> features = new HashMap<String, StandardFeature>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public PlusWebview(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, BRIDGE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    /** Puts a plug-in under the feature name the page calls it by. */
    public void addFeature(String name, StandardFeature feature) {
        features.put(name, feature);
    }

    /** The page's plus.bridge.exec: runs the feature's action with the arguments (a JSON array). */
    @JavascriptInterface
    public void exec(final String feature, final String action, final String args) {
        main.post(new Runnable() {
            @Override
            public void run() {
                StandardFeature target = features.get(feature);
                if (target == null) {
                    Log.w("PlusWebview", "no feature " + feature);
                    return;
                }
                try {
                    Method method = target.getClass().getMethod(action, IWebview.class, JSONArray.class);
                    // The action's return value is dropped because this bridge has no synchronous
                    // call, unlike the runtime's plus.bridge.execSync, which hands a method's
                    // returned string back to the page.
                    method.invoke(target, PlusWebview.this, new JSONArray(args == null ? "[]" : args));
                } catch (Exception e) {
                    Log.w("PlusWebview", feature + "." + action, e);
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return webView.getContext();
    }

    @Override
    public WebView obtainWebview() {
        return webView;
    }

    @Override
    public void evalJS(String js) {
        webView.evaluateJavascript(js, null);
    }
}
