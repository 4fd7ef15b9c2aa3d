/*
 * Base for context-type services: it sets the type handed to JSService to "context" and passes
 * each page request straight to the subclass's onProcess.
 */
package wa.android.yonyoucrm.h5.services;

import android.os.Handler;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

/**
 * A context service (type "context"): answers the page's "context" object with what the app knows.
 */
public abstract class JSContextsService extends JSService<JSONObject> {

	private static final String TYPE = "context";

	public JSContextsService(String name, IWebview pWebview, Handler handler) {
		super(name, TYPE, pWebview, handler);
	}

	@Override
	public void onPreProcess(JSONObject services) {
		// No preparation step of its own: the request object goes to onProcess as received.
		onProcess(services);
	}

	/**
	 * Works out the answer and hands it to onFinish.
	 *
	 * @param param the page's "context" object
	 */
	public abstract void onProcess(JSONObject param);
}
