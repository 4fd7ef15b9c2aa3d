/*
 * Hands out H5 services by name for one page call. One shared manager is rebound on every
 * getInstance call to that call's webview and handler, and getService gives each new service the
 * current binding. So getService must follow its own getInstance before another call rebinds the
 * manager.
 */
package wa.android.yonyoucrm.h5.manager;

import android.os.Handler;

import io.dcloud.common.DHInterface.IWebview;

import wa.android.yonyoucrm.h5.services.JSService;
import wa.android.yonyoucrm.h5.services.business.JSRequestService;
import wa.android.yonyoucrm.h5.services.context.JSAppContextService;
import wa.android.yonyoucrm.h5.services.url.JSSummerService;

/**
 * The H5 services by name ("request", "appcontext", "summer"), each made new for one call of a page,
 * bound to that page's webview and callback handler.
 */
public class JSServiceManager {

	private static JSServiceManager instance;

	private IWebview webview;
	private Handler handler;

	private JSServiceManager() {
	}

	/** The manager, bound to the page and handler of the call being served. */
	public static synchronized JSServiceManager getInstance(IWebview webview, Handler handler) {
		if (instance == null) {
			instance = new JSServiceManager();
		}
		// Overwritten each call: the last caller's page and handler are the ones later services
		// get.
		instance.webview = webview;
		instance.handler = handler;
		return instance;
	}

	/**
	 * A new service of that name, or null for a name no service has. A new one each call: a service
	 * keeps its call's state (the request service its components and actions).
	 */
	public JSService getService(String name) {
		if ("request".equals(name)) {
			return new JSRequestService(webview, handler);
		} else if ("appcontext".equals(name)) {
			return new JSAppContextService(webview, handler);
		} else if ("summer".equals(name)) {
			return new JSSummerService(webview, handler);
		}
		// Any other name, null included, gets no service.
		return null;
	}
}
