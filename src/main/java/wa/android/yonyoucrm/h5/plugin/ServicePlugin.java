/*
 * Receives a service request from the H5 page as a JSON array of a callback id and a request
 * object, looks up the named JSService through JSServiceManager, and starts it with the payload
 * that matches the request's type. Each call creates its own CallbackHandler and hands it to the
 * manager. Results come back as messages whose `what` is one of the JSService flags. Successes are
 * written into the original request JSON and the whole object is returned to the page. Failures
 * are shown as a toast and returned as an error string.
 */
package wa.android.yonyoucrm.h5.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.android.common.activity.BaseActivity;
import wa.android.yonyoucrm.h5.activity.Html5Activity;
import wa.android.yonyoucrm.h5.fragment.Html5Fragment;
import wa.android.yonyoucrm.h5.manager.JSServiceManager;
import wa.android.yonyoucrm.h5.services.JSService;

/**
 * H5插件-服务组件入口
 *
 */
public class ServicePlugin extends StandardFeature {

	/**
	 * Turns JSService flag messages into JS callbacks for one request. It keeps the webview only
	 * through a WeakReference, so a queued message does not keep the page reachable. If the
	 * reference has been cleared, the first `get().getContext()` throws, and the catch below only
	 * logs it.
	 */
	public static class CallbackHandler extends Handler {
		
		private WeakReference<IWebview> wrWebview;
		private String callbackId;
		private JSONObject service;

		public CallbackHandler(IWebview pWebview, String callbackId, JSONObject service) {
			// Bound to the main looper, so `handleMessage` runs on the UI thread whatever thread a
			// service posts from; Toast and the JS callback run there.
			super(Looper.getMainLooper());
			this.wrWebview = new WeakReference<IWebview>(pWebview);
			this.callbackId = callbackId;
			this.service = service;
		}
		
		public void setWebview(IWebview pWebview) {
			this.wrWebview = new WeakReference<IWebview>(pWebview);
		}
		
		public void setCallbackId(String callbackId) {
			this.callbackId = callbackId;
		}
		
		public void setService(JSONObject service) {
			this.service = service;
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				Object obj = msg.obj;
				// The host context decides whether a success result is still delivered; failure
				// results are delivered without this check.
				Context objContext = wrWebview.get().getContext();
				//只有宿主页面仍有效时才回调H5
		    	boolean bIsCancel = true;
				// Failure flags pass their message string both to a toast and to an error
				// callback. Success flags first run the host check and then merge `obj` into the
				// request JSON. A flag with no case here, such as FLAG_SERVICE_OK, produces no
				// callback.
				switch (msg.what) {
				case JSService.FLAG_SERVICE_FAILED:
					// Unlike the other failure cases, this one casts `obj` to String without
					// checking it first.
					Toast.makeText(wrWebview.get().getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			        JSUtil.execCallback(wrWebview.get(), callbackId, (String)obj, JSUtil.ERROR, false);
					break;
				case JSService.FLAG_BUSINESS_OK:
					// Outside an Html5Activity the context is cast to BaseActivity, and the
					// callback goes ahead only if some support fragment is an Html5Fragment.
					// Inside an Html5Activity it goes ahead unless `bIsKeyBack()` returns true.
					if (!(objContext instanceof Html5Activity)) {
						List<android.support.v4.app.Fragment> fragmentList = 
								((BaseActivity)objContext).getSupportFragmentManager().getFragments();
						for (android.support.v4.app.Fragment fragment : fragmentList) {
							if (fragment instanceof Html5Fragment) {
								bIsCancel = false;
								break;
							}
						}
					} else {
				    	if (!((Html5Activity)objContext).bIsKeyBack()) {
				    		bIsCancel = false;
				    	}
					}
			    	if (!bIsCancel) {
				        // Mutates the request JSON given to the constructor. For example,
				        // `{"service":{"name":"n","type":"business","wacomponents":[…]}}` has
				        // `wacomponents` replaced by the result before the whole object is sent
				        // back. Without a `service` object, `optJSONObject` returns null, the put
				        // throws, and no callback is made.
				        service.optJSONObject("service").put("wacomponents", obj);
					    JSUtil.execCallback(wrWebview.get(), callbackId, service, JSUtil.OK, false);
			    	}
					break;
			    case JSService.FLAG_BUSINESS_FAILED:
					if (obj instanceof String) {
						Toast.makeText(wrWebview.get().getContext(), (String)obj, Toast.LENGTH_SHORT).show();
				        JSUtil.execCallback(wrWebview.get(), callbackId, (String)obj, JSUtil.ERROR, false);
					}
					break;
			    case JSService.FLAG_CONTEXT_OK:
					if (!(objContext instanceof Html5Activity)) {
						List<android.support.v4.app.Fragment> fragmentList = 
								((BaseActivity)objContext).getSupportFragmentManager().getFragments();
						for (android.support.v4.app.Fragment fragment : fragmentList) {
							if (fragment instanceof Html5Fragment) {
								bIsCancel = false;
								break;
							}
						}
					} else {
				    	if (!((Html5Activity)objContext).bIsKeyBack()) {
				    		bIsCancel = false;
				    	}
					}
			    	if (!bIsCancel) {
				        service.optJSONObject("service").put("context", obj);
					    JSUtil.execCallback(wrWebview.get(), callbackId, service, JSUtil.OK, false);
			    	}
					break;
			    case JSService.FLAG_CONTEXT_FAILED:
					if (obj instanceof String) {
						Toast.makeText(wrWebview.get().getContext(), (String)obj, Toast.LENGTH_SHORT).show();
				        JSUtil.execCallback(wrWebview.get(), callbackId, (String)obj, JSUtil.ERROR, false);
					}
					break;
			    case JSService.FLAG_DEVICE_OK:
					if (!(objContext instanceof Html5Activity)) {
						List<android.support.v4.app.Fragment> fragmentList = 
								((BaseActivity)objContext).getSupportFragmentManager().getFragments();
						for (android.support.v4.app.Fragment fragment : fragmentList) {
							if (fragment instanceof Html5Fragment) {
								bIsCancel = false;
								break;
							}
						}
					} else {
				    	if (!((Html5Activity)objContext).bIsKeyBack()) {
				    		bIsCancel = false;
				    	}
					}
			    	if (!bIsCancel) {
				        service.optJSONObject("service").put("device", obj);
					    JSUtil.execCallback(wrWebview.get(), callbackId, service, JSUtil.OK, false);
			    	}
			        break;
			    case JSService.FLAG_DEVICE_FAILED:
					if (obj instanceof String) {
						Toast.makeText(wrWebview.get().getContext(), (String)obj, Toast.LENGTH_SHORT).show();
				        JSUtil.execCallback(wrWebview.get(), callbackId, (String)obj, JSUtil.ERROR, false);
					}
					break;
			    case JSService.FLAG_EXTEND_OK:
					if (!(objContext instanceof Html5Activity)) {
						//在Fragment中时总是回调
						bIsCancel = false;
						// `bIsCancel` is already false before this scan, so in this case any host
						// other than Html5Activity receives the callback, whatever fragments it
						// holds.
						List<android.support.v4.app.Fragment> fragmentList = 
								((BaseActivity)objContext).getSupportFragmentManager().getFragments();
						for (android.support.v4.app.Fragment fragment : fragmentList) {
							if (fragment instanceof Html5Fragment) {
								bIsCancel = false;
								break;
							}
						}
					} else {
				    	if (!((Html5Activity)objContext).bIsKeyBack()) {
				    		bIsCancel = false;
				    	}
					}
			    	if (!bIsCancel) {
				        service.optJSONObject("service").put("extend", obj);
						JSUtil.execCallback(wrWebview.get(), callbackId, service, JSUtil.OK, false);
			    	}
					break;
			    case JSService.FLAG_EXTEND_FAILED:
					if (obj instanceof String) {
						Toast.makeText(wrWebview.get().getContext(), (String)obj, Toast.LENGTH_SHORT).show();
				        JSUtil.execCallback(wrWebview.get(), callbackId, (String)obj, JSUtil.ERROR, false);
					}
					break;
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), e.getMessage());
			}
		}

	}

	/**
	 * 获取服务
	 */
	public synchronized void callService(IWebview pWebview, JSONArray jsonArray) {
		// Element 0 is the callback id. Element 1 holds a `service` object carrying `name`, `type`
		// and a payload under the key named by the type. Because the method is synchronized, calls
		// on one plugin instance run one at a time.
		try {
			String callbackId = jsonArray.optString(0);
			JSONObject serviceJson = jsonArray.optJSONObject(1);
			// Handler用于异步回调H5
			CallbackHandler handler = new CallbackHandler(pWebview, callbackId, serviceJson);
			JSONObject service = serviceJson.optJSONObject("service");
			JSServiceManager serviceManager = JSServiceManager.getInstance(pWebview, handler);
			JSService jSService = serviceManager.getService(service.optString("name"));
			// An unknown service name returns without any callback, so the page gets no answer.
			if (jSService == null) {
				return;
			}
			String type = service.optString("type");
			// The requested type must equal the service's own type. For example, asking a business
			// service with type "context" posts FLAG_SERVICE_FAILED, which shows "服务类型错误" and
			// sends an error callback.
			if (type.equals(jSService.getType())){
				// business passes the JSONArray under `wacomponents`. context, device and extend
				// pass the JSONObject under the key of the same name. url passes the whole
				// `service` object. A missing payload becomes null, which startService ignores, so
				// the page gets no callback.
				if (type.equals("business")) {
					JSONArray businessJson = service.optJSONArray("wacomponents");
					// `jSService` is a raw type, so any payload compiles; only the matching type
					// strings keep it in line with the service's own type parameter.
					jSService.startService(businessJson);
				} else if (type.equals("context")) {
					JSONObject contextJson = service.optJSONObject("context");
					jSService.startService(contextJson);
				} else if (type.equals("device")) {
					JSONObject deviceJson = service.optJSONObject("device");
					jSService.startService(deviceJson);
				} else if (type.equals("extend")) {
					JSONObject extendJson = service.optJSONObject("extend");
					jSService.startService(extendJson);
				} else if ("url".equals(type)) {
					jSService.startService(service);
				}
			} else {
				handler.obtainMessage(JSService.FLAG_SERVICE_FAILED, "服务类型错误").sendToTarget();
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the page receives no callback.
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}
}
