/*
 * Routes an incoming push notification to the screen it refers to. Both processNotificationIntent
 * overloads go through detailPush, which reads the notification JSON from the intent's "mnc" extra
 * and stores the calling activity and the "servicecode" extra in fields. It then picks a handler
 * by the "mnctype" string or, when that is empty, by the integer in "y". Each handler re-parses
 * the same JSON, copies the keys it needs into Intent extras (often with a FunInfoVO carrying the
 * org id from Constants), and starts at most one activity through the stored context. The handlers
 * therefore rely on detailPush having set context, servicecode and mnctype before they run.
 */
package wa.android.wamodulecrm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wa.android.Contacts.activity.MPersonMapActivity;
import wa.android.common.App;
import wa.android.common.NotificationProcessor;
import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WARequestVO;
import wa.android.common.utils.JSONUtil;
import wa.android.crm.action.activity.NewActionDetailActivity;
import wa.android.crm.contact.activity.ContactDetailActivity;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.customerform.activity.CustomerFormDetailActivity;
import wa.android.crm.lead.activity.LeadDetailActivity;
import wa.android.crm.opportunity.activity.BODetailActivity;
import wa.android.crm.receipt.activity.ReceiptDetailActivity;
import wa.android.crm.serviceorder.activity.ServiceOrderDetailActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.Location;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.push.interfaces.NewNotificationProcessor;
import wa.android.nc631.message.activity.AlertNotifyMsgDetailActivity;
import wa.android.nc631.message.activity.MsgDetailActivity;
import wa.android.task.activity.V63TaskDetailActivity;
import wa.android.visittask.activity.VisitTaskActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.AssistOrderDetailActivity;
import wa.android.yonyoucrm.activity.BlankActivity;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.h5.activity.Html5Activity;
import wa.android.yonyoucrm.objectfilterlist.activity.MajorObjectFilterListActivity;
import wa.android.yonyoucrm.workplan.activity.WorkPlanActivity1;

public class CRMNotificationProcesser implements NotificationProcessor, RequestListener, NewNotificationProcessor {
	private static final String TAG = "CRMNotifProcesser";
	/**
	 * Set on every detailPush call and used by all handlers and by putGlobalVariable to read
	 * resources and start activities; it stays null until the first notification is processed.
	 */
	private Context context;
	/**
	 * Service code from the launching intent's extra. earlyWarningNotificationHandler falls back
	 * to it when the JSON has no "s", while most other handlers declare a local of the same name
	 * that hides it.
	 */
	private String servicecode;
	/**
	 * 记录推送消息的类型
	 */
	private String mnctype = "";

	/**
	 * Entry point for BaseActivity callers; delegates unchanged to detailPush, as the Activity
	 * overload does.
	 */
	@Override
	public void processNotificationIntent(Intent intent, BaseActivity context) {
		detailPush(intent, context);
	}


	@Override
	public void onRequested(WARequestVO vo) {

	}

	@Override
	public void onRequestFailed(int status) {

	}

	/**
	 * Dispatches on the notification payload. A non-empty "mnctype" selects the mini-mail or
	 * alert-message path; otherwise "y" is parsed as an integer, so
	 * {"y":"8","s":"a","f":"b","d":"c"} goes to visitTaskNotificationHandler. Any exception,
	 * including a JSONException thrown by a handler, is caught and printed here rather than
	 * propagated to the caller.
	 */
	private void detailPush(Intent intent, Activity context)
	{
		// Stored first so every handler called below can use it.
		this.context = context;
		String mnc = intent.getStringExtra("mnc");
		if(mnc!=null){
			try {
				// Read only when "mnc" is present; earlyWarningNotificationHandler uses it as its
				// default service code.
				servicecode = intent.getStringExtra("servicecode");
				JSONObject obj = new JSONObject(mnc);
				String type = JSONUtil.getJSONString(obj, "mnctype");
				if (!TextUtils.isEmpty(type)) {
					if("microemail".equals(type)) { // 微邮
						mnctype = "1";
						NCMiniMailNotificationHandler(mnc);
					} else if("alertmsg".equals(type)) { // 通知
						mnctype = "2";
						NCMessageNotificationHandler(mnc);
					}
				}else {
					// The raw type is kept in mnctype so NCMessageNotificationHandler can forward
					// it; y = 1 yields typeid "1".
					mnctype = JSONUtil.getJSONString(obj, "y");
					if (mnctype != null) {
						// A non-numeric "y" throws NumberFormatException, which the outer catch
						// absorbs. Negative values, and values with no case below such as 2, 3 or
						// 13, open no screen.
						int typeNum = Integer.parseInt(mnctype);
						if (typeNum < 0) {

						} else {
							switch (typeNum) {
								case 1:
									NCMessageNotificationHandler(mnc);
									break;
								case 0:
									// datacontent carries the text itself for type "2" and the
									// page URL for type "3".
									String dataType = JSONUtil.getJSONString(obj, "datatype");
									String dataContent = JSONUtil.getJSONString(obj, "datacontent");
									//暂时不实现链接的跳转 datatype:1是链接，2是文本，3是html5
									switch (dataType) {
										case "2":
											// Plain text is shown by BlankActivity through its
											// "content" extra.
											Intent intent1 = new Intent(context, BlankActivity.class);
											intent1.putExtra("content", dataContent);
											context.startActivity(intent1);
											break;
										case "3":
											Bundle bundle = new Bundle();
											bundle.putString("url", dataContent);
											Intent curIntent = new Intent(context, Html5Activity.class);
											curIntent.putExtras(bundle);
											context.startActivity(curIntent);
											break;
										case "1":
											break;
									}
									break;
								case 4:
									handleTaskDetail(mnc);
									break;
								// Types 5 and 6 both open the person map; the type value itself
								// travels on as the "sendtype" extra.
								case 5:
									NCPhoneBookNotificationHandler(mnc);
									break;
								case 6:
									NCPhoneBookNotificationHandler(mnc);
									break;
								case 7:
									ScheduleNotificationHandler(mnc);
									break;
								case 8:
									visitTaskNotificationHandler(mnc);
									break;
								case 9:
									workPlanNotificationHandler(mnc);
									break;
								case 10:
									commentNotificationHandler(mnc);
									break;
								case 11:
									assistVisitNotificationHandler(mnc);
									break;
								case 12:
									earlyWarningNotificationHandler(mnc);
									break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens task detail from "taskid", "statuskey", "statuscode" and "servicecode". getString
	 * throws JSONException when a key is absent, so the emptiness test only filters keys that are
	 * present but empty. The service code here comes from the JSON, not from the field.
	 */
	private void handleTaskDetail(String mnc) throws JSONException {
		JSONObject json = new JSONObject(mnc);
		String Taskid = json.getString("taskid");
		String Statuskey = json.getString("statuskey");
		String Statuscode = json.getString("statuscode");
		String servicecode = json.getString("servicecode");

		if (Taskid != null && !Taskid.equals("") && Statuskey != null
				&& !Statuskey.equals("") && Statuscode != null
				&& !Statuscode.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("taskId", Taskid);
			intent.putExtra("servicecode", servicecode);
			intent.putExtra("statuskey", Statuskey);
			intent.putExtra("statuscode", Statuscode);
			// With CLEAR_TOP, an existing V63TaskDetailActivity in the task has the activities
			// above it closed instead of a second copy being stacked; NEW_TASK lets the start work
			// from any Context.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, V63TaskDetailActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Opens a filtered object list for a warning push. The service code prefers "s" over the
	 * field, and funinfo defaults to "{}" so a missing key still parses. Exceptions are printed
	 * inside, so the declared JSONException never reaches detailPush.
	 */
	private void earlyWarningNotificationHandler(String mnc) throws JSONException {
		try {
			JSONObject json = new JSONObject(mnc);
			String servicecodeStr = servicecode;
			if (json.has("s")) {
				servicecodeStr = json
						.getString("s");

			}
			String funInfo = "{}";
			if (json.has("funinfo")) {
				funInfo = json.getString("funinfo");
			}
			JSONObject funInfoJson = new JSONObject(funInfo);
			String bnstype = "";
			if (funInfoJson.has("bnstype")) {
				bnstype = funInfoJson
						.getString("bnstype");
			}

			String funcode = "";
			if (funInfoJson.has("funcode")) {
				funcode = funInfoJson
						.getString("funcode");
			}

			if (funInfoJson.has("orgid")) {
				funInfoJson.getString("orgid");
			}

			String winid = "";

			if (funInfoJson.has("winid")) {
				winid = funInfoJson.getString("winid");
			}

			FunInfoVO funInfoVO = new FunInfoVO();
			funInfoVO.setBnstype(bnstype);
			funInfoVO.setFuncode(funcode);
			// The org id comes from Constants for the current context, not from funinfo's "orgid".
			funInfoVO.setOrgid(Constants.getOrgId(context));
			funInfoVO.setWinid(winid);

			ArrayList<ParamItem> params = new ArrayList<ParamItem>();
			JSONArray paramItems = null;
			if (json.has("p")) {
				paramItems = json.getJSONArray("p");
			}
			String notifiactionType = "-1";
			if (paramItems != null) {
				// Each item with both paramid and paramvalue becomes a ParamItem; an item whose
				// paramid is "type" also sets the list type, and the last such item wins. Example:
				// [{"paramid":"type","paramvalue":"BNSOportunity"},{"paramid":"k","paramvalue":"v"}]
				// gives two ParamItems and type "4".
				for (int idx = 0; idx < paramItems.length(); idx++) {
					JSONObject item = (JSONObject) paramItems.get(idx);
					if (item.has("paramid")
							&& item.has("paramvalue")) {
						ParamItem aParamItem = new ParamItem();
						aParamItem.setId(item
								.getString("paramid"));
						aParamItem.setValue(item
								.getString("paramvalue"));

						params.add(aParamItem);
					}
					if (item.has("paramid")
							&& "type"
							.equals(item.get("paramid"))) {
						if ("Customer"
								.equals(item
										.get("paramvalue"))) {
							notifiactionType = "1";
						} else if ("BNSOportunity"
								.equals(item
										.get("paramvalue"))) {
							notifiactionType = "4";
						} else if ("BaseAmount"
								.equals(item
										.get("paramvalue"))) {
							notifiactionType = "10";
						}
					}
				}
			}
			Intent intent = new Intent(context,
					MajorObjectFilterListActivity.class);
			intent.putExtra("paramItemList", params);
			String st = "";
			if (json.has("st")) {
				st = json.getString("st");
			}

			// Types "1" and "10" both send objectType "1", differing only in title and cellStyle;
			// an unrecognised type sends objectType "-1" and no title.
			if ("1".equals(notifiactionType)) { // 客户
				intent.putExtra("title", context.getResources().getString(R.string.crm_custumer));
				intent.putExtra("objectType", "1");
				intent.putExtra("cellStyle", notifiactionType);

			} else if ("4".equals(notifiactionType)) { // 商机

				intent.putExtra("title", context.getResources().getString(R.string.crm_opp_overdue));
				intent.putExtra("objectType", "4");
				intent.putExtra("cellStyle", notifiactionType);

			} else if ("10".equals(notifiactionType)) { // 业务量额度

				intent.putExtra("title",
						context.getResources().getString(R.string.crm_baseamount));
				intent.putExtra("objectType",
						"1");
				intent.putExtra("cellStyle", notifiactionType);

			} else {

				intent.putExtra("objectType", "-1");// 没有对象类型的催化剂列表
				intent.putExtra("cellStyle", notifiactionType);

			}
			intent.putExtra("funInfo", funInfoVO);
			intent.putExtra("servicecode", servicecodeStr);

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an assist order detail from "id" and "name". Without "funinfo", the empty string
	 * reaches new JSONObject, which throws, so that payload ends in detailPush's catch. The single
	 * FunInfoVO is wrapped in a list because the "funinfo" extra here is an ArrayList, not one
	 * object.
	 */
	private void assistVisitNotificationHandler(String mnc) throws JSONException { // 远程协助
		JSONObject json = new JSONObject(mnc);
		String servicecode = "";
		if (json.has("s")) {
			servicecode = json.getString("s");

		}
		String funinfo = "";
		if (json.has("funinfo")) {
			funinfo = json.getString("funinfo");
		}

		JSONObject funinfoJson = new JSONObject(funinfo);

		String bnstype = "";
		if (funinfoJson.has("bnstype"))
			bnstype = funinfoJson.getString("bnstype");

		String funcode = "";
		if (funinfoJson.has("funcode")) {
			funcode = funinfoJson
					.getString("funcode");
		}

		if (funinfoJson.has("orgid")) {
			funinfoJson.getString("orgid");
		}

		String winid = "";
		if (funinfoJson.has("winid"))
			winid = funinfoJson.getString("winid");

		String id = "";

		String name = "";

		if (json.has("id")) {
			id = json.getString("id");
		}
		if (json.has("name")) {
			name = json.getString("name");
		}
		Intent intent = new Intent();
		intent.setClass(context, AssistOrderDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);

		FunInfoVO funInfoVO = new FunInfoVO();
		funInfoVO.setFuncode(funcode);
		funInfoVO.setOrgid(Constants.getOrgId(context));
		funInfoVO.setBnstype(bnstype);
		funInfoVO.setWinid(winid);

		ArrayList<FunInfoVO> list = new ArrayList<FunInfoVO>();
		list.add(funInfoVO);
		intent.putExtra("from", "push");
		intent.putExtra("funinfo", list);
		intent.putExtra("servicecode", servicecode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("objectType",
				"9");
		intent.putExtra("actiontype", new String[] {
				"getAssistOrderDetail",
				"getAssistOrderRelatedObjectList" });
		intent.putExtra("titleStr", name);
		context.startActivity(intent);
	}


	/**
	 * Builds the same extras as assistVisitNotificationHandler with "from" set to "commentpush",
	 * then lets funcode pick the detail screen. For example, "CA330200" opens
	 * ContactDetailActivity with objectType "3", and any unlisted or empty funcode opens the
	 * free-form detail with objectType "6".
	 */
	private void commentNotificationHandler(String mnc) throws JSONException { // 评论
		JSONObject json = new JSONObject(mnc);
		String servicecode = "";
		if (json.has("s")) {
			servicecode = json.getString("s");

		}

		String funinfo = "";
		if (json.has("funinfo")) {
			funinfo = json.getString("funinfo");
		}

		JSONObject funinfoJson = new JSONObject(funinfo);

		String bnstype = "";
		if (funinfoJson.has("bnstype"))
			bnstype = funinfoJson.getString("bnstype");

		String funcode = "";
		if (funinfoJson.has("funcode")) {
			funcode = funinfoJson
					.getString("funcode");
		}

		if (funinfoJson.has("orgid")) {
			funinfoJson.getString("orgid");
		}

		String winid = "";
		if (funinfoJson.has("winid"))
			winid = funinfoJson.getString("winid");

		String id = "";

		String name = "";

		if (json.has("id")) {
			id = json.getString("id");
		}
		if (json.has("name")) {
			name = json.getString("name");
		}
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("name", name);

		FunInfoVO funInfoVO = new FunInfoVO();
		funInfoVO.setFuncode(funcode);
		funInfoVO.setOrgid(Constants.getOrgId(context));
		funInfoVO.setBnstype(bnstype);
		funInfoVO.setWinid(winid);

		ArrayList<FunInfoVO> list = new ArrayList<FunInfoVO>();
		list.add(funInfoVO);
		intent.putExtra("from", "commentpush");
		intent.putExtra("funinfo", list);
		intent.putExtra("servicecode", servicecode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// funcode starts as "" and getString does not return null, so this string switch cannot
		// throw on null.
		switch (funcode) {
			case "CA330002":// 客户
				intent.setClass(context, CustomerDetailActivity.class);
				intent.putExtra("objectType", "1");
				intent.putExtra("actiontype", new String[] {
						"getCustomerObjectDetail",
						"getCustomerRelateObjectList" });
				intent.putExtra("titleStr", name);
				break;
			case "CA210002":// 销售线索
				intent.setClass(context, LeadDetailActivity.class);
				intent.putExtra("objectType", "2");
				intent.putExtra("actiontype", new String[] {
						"getLeadObjectDetail",
						"getLeadRelateObjectList" });
				intent.putExtra("titleStr", name);
				break;
			case "CA330200":// 联系人
				intent.setClass(context, ContactDetailActivity.class);
				intent.putExtra("objectType",
						"3");
				intent.putExtra("actiontype", new String[] {
						"getContactorDetail",
						"getContactorROList" });
				intent.putExtra("titleStr", name);
				break;
			case "CA211010":// 商机
				intent.setClass(context, BODetailActivity.class);
				intent.putExtra("objectType", "4");
				intent.putExtra("actiontype", new String[] {
						"getBOObjectDetail",
						"getBORelateObjectList" });
				// The opportunity and free-form cases use fixed titles; the other cases use the
				// pushed name.
				intent.putExtra("titleStr", "商机");
				break;
			case "CA010008":// 活动
				intent.setClass(context, NewActionDetailActivity.class);
				intent.putExtra("objectType", "5");
				intent.putExtra("actiontype", new String[] {
						"getActionObjectDetail",
						"getActionRelateObjectList" });
				intent.putExtra("titleStr", name);
				break;
			case "CA402000":// 服务单
				intent.setClass(context, ServiceOrderDetailActivity.class);
				intent.putExtra("objectType",
						"7");
				intent.putExtra("actiontype", new String[] {
						"getSeviceOrderDetail",
						"getServiceOrderRelateObjectList" });
				intent.putExtra("titleStr", name);
				break;
			case "CA213000":// 应收款
				intent.setClass(context, ReceiptDetailActivity.class);
				intent.putExtra("objectType", "8");
				intent.putExtra("actiontype", new String[] {
						"getReceiptObjectDetail",
						"getReceiptRelateObjectList" });
				intent.putExtra("titleStr", name);
				break;
			default:// 自由表单
				intent.setClass(context, CustomerFormDetailActivity.class);
				intent.putExtra("objectType",
						"6");
				intent.putExtra("actiontype", new String[] {
						"getCFormDetail",
						"getCFormRelateObjectList" });
				intent.putExtra("titleStr", "自由表单");
				break;
		}
		context.startActivity(intent);
	}

	/**
	 * Opens the work plan for date "d"; "st" defaults to "1" when absent. Unlike
	 * visitTaskNotificationHandler, it also passes "st" and "from".
	 */
	private void workPlanNotificationHandler(String mnc) throws JSONException {
		JSONObject json = new JSONObject(mnc);
		String servicecode = "";
		if (json.has("s")) {
			servicecode = json.getString("s");
		}

		String funcode = "";
		if (json.has("f")) {
			funcode = json.getString("f");
		}

		String date = "";
		if (json.has("d")) {
			date = json.getString("d");
		}

		String state = "1";
		if (json.has("st")) {
			state = json.getString("st");
		}

		Intent intent = new Intent();
		FunInfoVO funInfoVO = new FunInfoVO();
		funInfoVO.setFuncode(funcode);
		funInfoVO.setOrgid(Constants.getOrgId(context));
		intent.putExtra("date", date);
		intent.putExtra("st", state);
		intent.putExtra("from", "push");
		intent.putExtra("funinfo", funInfoVO);
		intent.putExtra("servicecode", servicecode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, WorkPlanActivity1.class);
		context.startActivity(intent);
	}

	/**
	 * Reads the same short keys as the work plan payload ("s", "f", "d") and opens
	 * VisitTaskActivity without a "from" or "st" extra.
	 */
	private void visitTaskNotificationHandler(String mnc) throws JSONException {
		JSONObject json = new JSONObject(mnc);
		String servicecode = "";
		if (json.has("s")) {
			servicecode = json.getString("s");
		}

		String funcode = "";
		if (json.has("f")) {
			funcode = json.getString("f");
		}

		String date = "";
		if (json.has("d")) {
			date = json.getString("d");
		}

		Intent intent = new Intent();
		FunInfoVO funInfoVO = new FunInfoVO();
		funInfoVO.setFuncode(funcode);
		funInfoVO.setOrgid(Constants.getOrgId(context));
		intent.putExtra("date", date);
		intent.putExtra("funinfo", funInfoVO);
		intent.putExtra("servicecode", servicecode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, VisitTaskActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Maps short keys to person data: "ei" is the event id, "i" the user id, "n" the name and "m"
	 * the phone. "f", "j" and "w" give elevation, longitude and latitude, which go into a
	 * GpsInfoVO wrapped in a Location for the map screen. Here "f" is elevation, not the function
	 * code it is in other handlers.
	 */
	private void NCPhoneBookNotificationHandler(String mnc)
			throws JSONException {
		JSONObject json = new JSONObject(mnc);
		String enventid = "";
		if (json.has("ei")) {
			enventid = json.getString("ei");
		}

		String servicecode = "";
		if (json.has("s")) {
			servicecode = json.getString("s");
		}

		String userid = "";
		if (json.has("i")) {
			userid = json.getString("i");
		}

		String sendtype = "";
		if (json.has("y")) {
			sendtype = json.getString("y");
		}

		String name = "";
		if (json.has("n")) {
			name = json.getString("n");
		}

		String phone = "";
		if (json.has("m")) {
			phone = json.getString("m");
		}

		String elevation = "";
		if (json.has("f")) {
			elevation = json.getString("f");
		}

		String longitude = "";
		if (json.has("j")) {
			longitude = json.getString("j");
		}

		String latitude = "";
		if (json.has("w")) {
			latitude = json.getString("w");
		}

		Location location = new Location();
		GpsInfoVO gpslocation = new GpsInfoVO();
		gpslocation.setHelevation(elevation);
		gpslocation.setJlongitude(longitude);
		gpslocation.setWlatitude(latitude);
		location.setGpslocation(gpslocation);
		Intent intent = new Intent();
		intent.putExtra("location", location);
		intent.putExtra("enventid", enventid);
		intent.putExtra("userid", userid);
		intent.putExtra("sendtype", sendtype);
		intent.putExtra("name", name);
		intent.putExtra("phone", phone);
		intent.putExtra("servicecode", servicecode);
		intent.putExtra("sendtype", sendtype);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, MPersonMapActivity.class);
		context.startActivity(intent);

	}

	/**
	 * Opens the same screen as handleTaskDetail, but without the emptiness check and with the
	 * service code taken from the field set by detailPush.
	 */
	private void NCTaskNotificationHandler(String mnc)throws JSONException
	{
		JSONObject json = new JSONObject(mnc);
		String Taskid = json.getString("taskid");
		String Statuskey = json.getString("statuskey");
		String Statuscode = json.getString("statuscode");
		Intent intent = new Intent();

		intent.putExtra("taskId", Taskid);
		intent.putExtra("servicecode", servicecode);
		intent.putExtra("statuskey", Statuskey);
		intent.putExtra("statuscode", Statuscode);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, V63TaskDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens message detail for "id" with a fixed mini-mail label; only NEW_TASK is set, without
	 * CLEAR_TOP.
	 */
	private void NCMiniMailNotificationHandler(String mnc)throws JSONException
	{
		JSONObject obj = new JSONObject(mnc);
		String messageid = JSONUtil.getJSONString(obj, "id");
		Intent intent = new Intent();
		intent.putExtra("msgid", messageid);
		intent.putExtra("typename", "微邮");
		intent.setClass(context, MsgDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Used both for mnctype "alertmsg" and for y = 1. typeid is whatever detailPush last stored in
	 * mnctype, which is "2" or "1" on those two paths, and "t" supplies the title.
	 */
	private void NCMessageNotificationHandler(String mnc)throws JSONException
	{
		JSONObject obj = new JSONObject(mnc);
		String messageid = JSONUtil.getJSONString(obj, "id");
		Intent intent = new Intent();
		intent.putExtra("msgid", messageid);
		intent.putExtra("typeid", mnctype);
		intent.putExtra("typename", "通知");
		intent.putExtra("title", JSONUtil.getJSONString(obj, "t"));
		intent.setClass(context, AlertNotifyMsgDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens MainBoardActivity with the pushed date and service code.
	 */
	private void ScheduleNotificationHandler(String mnc)
			throws JSONException {
		JSONObject json = new JSONObject(mnc);
		String servicecode = "";
		if (json.has("s")) {
			servicecode = json.getString("s");
		}

		String funcode = "";
		if (json.has("f")) {
			funcode = json.getString("f");
		}

		String date = "";
		if (json.has("d")) {
			date = json.getString("d");
		}
		Intent intent = new Intent();
		FunInfoVO funInfoVO = new FunInfoVO();
		funInfoVO.setFuncode(funcode);
		funInfoVO.setOrgid(Constants.getOrgId(context));
		intent.putExtra("date", date);
		intent.putExtra("from", "push");
		intent.putExtra("servicecode", servicecode);
		intent.setClass(context, MainBoardActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the existing task first, so the board becomes
		// its root activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Stores a value in the App-wide variables. context must already be set by detailPush, and its
	 * application context must be an App, or the cast throws ClassCastException.
	 */
	public void putGlobalVariable(String key, Object val) {
		((App) context.getApplicationContext()).addGlobalVariable(key,
				val);
	}

	/**
	 * Entry point for plain Activity callers; follows the same path as the BaseActivity overload.
	 */
	@Override
	public void processNotificationIntent(Intent intent, Activity context) {
		detailPush(intent, context);
	}

	/**
	 * Launches another installed app through its launcher activity. A missing package is printed
	 * and ends the method; otherwise the first MAIN/LAUNCHER activity found in that package is
	 * started by explicit component.
	 */
	private  void doStartApplicationWithPackageName(String packagename) {

		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo packageinfo = null;
		try {
			packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return;
		}

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Restricting the query to the package keeps other apps' launcher activities out of the
		// result.
		resolveIntent.setPackage(packageinfo.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = context.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);

		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			// packagename = 参数packname
			String packageName = resolveinfo.activityInfo.packageName;
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = resolveinfo.activityInfo.name;
			// LAUNCHER Intent
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			ComponentName cn = new ComponentName(packageName, className);

			intent.setComponent(cn);
			context.startActivity(intent);
		}

	}
}
