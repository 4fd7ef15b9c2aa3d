/*
 * Turns a set of per-component action calls coming from the HTML5 page into one server request,
 * then sends the server's answers back to the page. onProcess passes the component/action map to
 * the inner provider. The provider builds one WARequestVO, remembers the component ids in
 * iteration order and posts the request. When the answer arrives it walks those same ids to build
 * the JSON reply, which goes to onFinish with code 3 for results and code 4 for failure text.
 */
package wa.android.yonyoucrm.h5.services.business;

import android.os.Handler;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.yonyoucrm.h5.services.JSBusinessService;
import wa.android.yonyoucrm.h5.services.JSServiceUtils;

public class JSRequestService extends JSBusinessService {
	private static final String SERVICENAME = "request";
	/**
	 * Created once per service and reused, so its componentIds list is overwritten on every
	 * onProcess call.
	 */
	private Html5DataProvider provider;

	public JSRequestService(IWebview pWebview, Handler handler) {
		super(SERVICENAME, pWebview, handler);
		// The webview's context must be a BaseActivity; any other context makes this cast throw a
		// ClassCastException.
		provider = new Html5DataProvider(this,
				(BaseActivity) pWebview.getContext(), handler);
	}

	@Override
	public void onProcess() {
		provider.request(getComponentActionsMap());
	}

	/**
	 * 数据请求类
	 */
	private class Html5DataProvider extends WAVORequester {
		private JSRequestService service;
		/**
		 * Component ids in the order they were added to the last request; onRequested reads them
		 * back to find each component's actions.
		 */
		private List<String> componentIds;

		public Html5DataProvider(JSRequestService requestService,
				BaseActivity context, Handler handler) {
			super(context, handler, 0);
			service = requestService;
			componentIds = new ArrayList<>();
		}

		/**
		 * The outer map key is the component id and the inner map key is the action type; each
		 * inner JSON object holds that action's named arguments.
		 */
		public void request(Map<String, Map<String, JSONObject>> map) {
			try {
				if (componentIds != null) {
					// Clears ids left from an earlier request so the reply does not list stale
					// components.
					componentIds.clear();
				}
				WARequestVO waRequestVO = new WARequestVO(this);
				Iterator<Map.Entry<String, Map<String, JSONObject>>> it = map
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Map<String, JSONObject>> entry = it.next();
					String componentid = entry.getKey();
					Iterator<Map.Entry<String, JSONObject>> sit = entry.getValue()
							.entrySet().iterator();
					while (sit.hasNext()) {
						Map.Entry<String, JSONObject> sentry = sit.next();
						WAReqActionVO actionVO = WAReqActionVO
								.createCommonActionVO(sentry.getKey());
						JSONObject args = sentry.getValue();
						// names() returns null for an empty object, so an action with no arguments
						// is still sent, just without parameters.
						JSONArray argNames = args.names();
						if (argNames != null) {
							int argLength = argNames.length();
							for (int j = 0; j < argLength; j++) {
								String argName = argNames.getString(j);
								// A null or JSONObject.NULL value matches none of the branches
								// below, so that argument is dropped.
								Object arg = args.opt(argName);
								if (arg instanceof String) {
									actionVO.addPar(argName, (String) arg);
								} else if (arg instanceof Short
										|| arg instanceof Integer
										|| arg instanceof Long
										|| arg instanceof Float
										|| arg instanceof Double
										|| arg instanceof Boolean
										|| arg instanceof Byte
										|| arg instanceof Character) {
									// Scalars are sent as text, so 5 becomes "5" and true becomes
									// "true".
									actionVO.addPar(argName,
											String.valueOf(arg));
								} else if (arg instanceof JSONObject) {
									actionVO.addPar(WAParameterExt
											.newWAParameterGroup(argName,
													jsonObject2ParValue((JSONObject) arg)));
								} else if (arg instanceof JSONArray) {
									actionVO.addPar(WAParameterExt
											.newWAParameterGroup(argName,
													jsonArray2ParValueList((JSONArray) arg)));
								}
							}
						}
						waRequestVO.addWAActionVO(componentid, actionVO);
					}
					// A component is recorded even if its inner map is empty; onRequested then
					// finds no actions for it and leaves it out of the reply.
					componentIds.add(componentid);
				}
				request(
						CommonServers.getServerAddress(context)
								+ CommonServers.SERVER_SERVLET_WA, waRequestVO);
			} catch (JSONException e) {
				// A JSONException stops the whole batch: nothing is sent and onFinish is never
				// called.
				Log.e(getClass().getSimpleName(), e.getMessage());
			}
		}

		/**
		 * Recursively copies a JSON object into a WAParValueVO, turning scalars into text and
		 * nested objects and arrays into nested values; nulls are skipped and a null input returns
		 * null.
		 */
		public WAParValueVO jsonObject2ParValue(JSONObject jsonObject)
				throws JSONException {
			WAParValueVO waParValueVO;
			if (jsonObject == null) {
				waParValueVO = null;
			} else {
				waParValueVO = new WAParValueVO();
				JSONArray parNames = jsonObject.names();
				if (parNames != null) {
					int length = parNames.length();
					for (int i = 0; i < length; i++) {
						String parName = parNames.getString(i);
						Object obj = jsonObject.opt(parName);
						if (obj instanceof String) {
							waParValueVO.addField(parName, (String) obj);
						} else if (obj instanceof Number
								|| obj instanceof Boolean
								|| obj instanceof Character) {
							waParValueVO.addField(parName, String.valueOf(obj));
						} else if (obj instanceof JSONObject) {
							waParValueVO.addField(parName,
									jsonObject2ParValue((JSONObject) obj));
						} else if (obj instanceof JSONArray) {
							waParValueVO.addField(parName,
									jsonArray2ParValueList((JSONArray) obj));
						}
					}
				}
			}
			return waParValueVO;
		}

		/**
		 * The array counterpart: strings and scalars are added as strings, nested objects and
		 * arrays as items, so {"a":[1,{"b":2}]} keeps its shape.
		 */
		public WAParValueList jsonArray2ParValueList(JSONArray jsonArray)
				throws JSONException {
			WAParValueList waParValueList;
			if (jsonArray == null) {
				waParValueList = null;
			} else {
				waParValueList = new WAParValueList();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					Object obj = jsonArray.opt(i);
					if (obj instanceof String) {
						waParValueList.addString((String) obj);
					} else if (obj instanceof Number
							|| obj instanceof Boolean
							|| obj instanceof Character) {
						waParValueList.addString(String.valueOf(obj));
					} else if (obj instanceof JSONObject) {
						waParValueList.addItem(jsonObject2ParValue((JSONObject) obj));
					} else if (obj instanceof JSONArray) {
						waParValueList.addItem(jsonArray2ParValueList((JSONArray) obj));
					}
				}
			}
			return waParValueList;
		}

		@Override
		public void onRequested(WARequestVO vo) {
			try {
				JSONArray wacomponents = new JSONArray();
				StringBuilder failedSb = null;
				JSONObject result;
				JSONObject action;
				JSONObject wacomponent;
				for (String componentid : componentIds) {
					JSONArray actions = new JSONArray();
					List<WAReqActionVO> waReqActionVOList = vo
							.getReqComponentVO(componentid).actionList;
					for (WAReqActionVO waReqActionVO : waReqActionVOList) {
						WAResActionVO resVO = waReqActionVO.resActionVO;
						String actionType = waReqActionVO.getActiontype();
						// Flag 0 marks success; only the first return value of the first response
						// struct is read and turned into JSON.
						if (resVO.flag == 0) {
							WAResStructVO structVO = resVO.responseList.get(0);
							Map<String, Map> map = (Map) structVO.returnValue.get(0);
							result = (JSONObject) JSServiceUtils.transform(map);
							action = new JSONObject();
							action.put("actiontype", actionType);
							action.put("result", result);
							actions.put(action);
						} else {
							if (failedSb == null) {
								failedSb = new StringBuilder();
							}
							// Failure descriptions are joined with no separator, so "x" and "y"
							// become "xy".
							failedSb.append(resVO.desc);
						}
					}
					// A component whose actions all failed is left out of the result array.
					if (actions.length() > 0) {
						wacomponent = new JSONObject();
						wacomponent.put("componentid", componentid);
						wacomponent.put("actions", actions);
						wacomponents.put(wacomponent);
					}
				}
				if (wacomponents.length() > 0) {
					// When some actions succeed and others fail, onFinish runs twice: first with
					// code 3, then with code 4.
					service.onFinish(3, wacomponents);
				}
				if (failedSb != null) {
					service.onFinish(4, failedSb.toString());
				}
			} catch (Exception e) {
				// A missing component, an empty response list or a failed cast lands here; it is
				// only logged, and the page gets no callback.
				Log.e(getClass().getSimpleName(), e.getMessage());
			}
		}

		@Override
		public void onRequestFailed(int code) {
			// A transport-level failure reports one fixed message with code 4 and ignores the
			// numeric code.
			service.onFinish(4, "请求失败");
		}
	}
}
