// Stand-in for the HTML5+ runtime's webview interface (io.dcloud), a host that can't be had here.
// Only what the app's plug-in and the stand-in's JSUtil call: the page's context, its WebView, and
// running a script in the page. PlusWebview is the one implementation.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.webkit.WebView;

public interface IWebview {

    /** The screen that holds the page. */
    Context getContext();

    /** The WebView that shows the page. */
    WebView obtainWebview();

    /** Runs a script in the page. */
    void evalJS(String js);
}
