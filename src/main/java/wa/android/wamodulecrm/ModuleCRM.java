/*
 * Adds the CRM function-list and default-organization actions to the login request under component
 * WA00053. Once login succeeds, it reads their results back from that same component to store the
 * function list and organization, then opens the main screen. At login it also registers either
 * XMPP push or the polling service, depending on whether the pre-login step supplied an XMPP port,
 * and swaps in the matching settings option. The organization saved here is what appendRequestVO
 * sends as orgid on the next login. The attachment size limit is taken from the WA00001 login
 * response, falling back to 2048.
 */
package wa.android.wamodulecrm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wa.android.common.App;
import wa.android.common.AppConfig;
import wa.android.common.activity.SettingOption;
import wa.android.common.network.ServiceInfo;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.network.prelogin.PreLoginManager;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.poll.PollServiceSettingOption;
import wa.android.libs.poll.WAPollConfigUtil;
import wa.android.libs.push.PushManager;
import wa.android.libs.push.PushUtil;
import wa.android.v63task.util.FetchPushData;

public class ModuleCRM extends wa.android.common.Module {
    /**
     * Application passed in by the constructor; appendRequestVO reads the stored org id and
     * function version through it.
     */
    private App app;

    public ModuleCRM(String moduleName, Class mainClazz, App app) {
        super(moduleName, mainClazz);
        this.app = app;
    }

    // 追加模块的请求 VO
    @Override
    public void appendRequestVO(WARequestVO request) {

        // 获取功能列表构造 WAReqActionVO有几个参数 就调用几次addPar。
        WAReqActionVO actionFunlist = WAReqActionVO.createCommonActionVO("getYYCRMFunList");
        // 组织ID 使用Constants.getOrgId(app)获取使用前用Constants.setOrgId(context,str)
        // 保存
        actionFunlist.addPar("orgid", Constants.getOrgId(app));
        // The cached function-list version goes with the request, alongside the org id that resOrg
        // saved through Constants on an earlier login.
        actionFunlist.addPar("versionnum", FuncVO.getFuncVersion(app));
        actionFunlist.addPar("size", "3");
        actionFunlist.addPar("mobiletype", "Android");
        request.addWAActionVO("WA00053", actionFunlist);




        //获取默认组织
        WAReqActionVO actiongDefaultOrg = WAReqActionVO.createCommonActionVO("getDefaultOrg");
        // Both actions share component WA00053; resActionVO later walks that component's action
        // list and tells them apart by action type, so these action-type strings must match the
        // ones checked there.
        request.addWAActionVO("WA00053", actiongDefaultOrg);
    }

    // On login successfully.
    @Override
    public void onLoginSuccessfully(WARequestVO actionVO, Context context) {
	    // Push/poll registration and the settings option are set up before resActionVO starts the
	    // main activity. registPushOption casts context to Activity, so context must be an
	    // Activity here.
	    registPushService(context);
	    registPushOption(context);
        new FetchPushData(context).request();
        //请求完成后应该清空重复签到信息
        initDuplicateInfo(context);
        // 解析功能列表和默认组织
        resActionVO(actionVO, context);

        // 保存附件大小
        saveAttSize(actionVO, context);

    }

    /**
     * Takes the push path when the pre-login step gave an XMPP port, using the pre-login XMPP host
     * if present, else the saved server IP; otherwise it only decides whether to start polling.
     */
    private void registPushService(Context context) {
        SavedLoginConfig config = SavedLoginConfig.getInstance(context);
        if (PreLoginManager.xmppport != null && PreLoginManager.xmppport.length() > 0) {
            String ip;
            if (PreLoginManager.xmppip != null && PreLoginManager.xmppip.length() > 0) {
                ip = PreLoginManager.xmppip;
            } else {
                ip = config.getIp();
            }
            // The port string must parse as a decimal int, for example "8080" gives 8080.
            int port = Integer.parseInt(PreLoginManager.xmppport);
            //获取用户登录会话
            String sessionData = config.getLoginSession4Poll();
            List<ServiceInfo> serviceInfos = ServiceInfo.fromJSONArray(sessionData);

            // Service codes and user ids are gathered in two parallel lists, so index i of each
            // comes from the same session entry.
            ArrayList<String> serviceCodesList = new ArrayList<String>();
            ArrayList<String> userIdList = new ArrayList<String>();
            for (ServiceInfo serviceInfo : serviceInfos) {
                serviceCodesList.add(serviceInfo.servicecode);
                userIdList.add(serviceInfo.usrid);
            }
            String packageName = context.getPackageName();
            String iconString = "";
            // Registration is skipped when pushstate is "0", the value PushServiceSettingOption
            // writes when the user turns push off; any other value is set to "1" before
            // registering.
            if (!PushUtil.readPreference(context, "pushstate").equals("0")) {
                PushUtil.writePreference(context, "pushstate", "1");
                PushManager.getInstance().registerApp(
                        context, userIdList,
                        PushUtil.readPreference(context, "USER_NAME"),
                        serviceCodesList, "NSMYYCRM161109DSM", ip, port,
                        packageName, "wa.android.crm.PushActivity", iconString, "wa.android.wamodulecrm.CRMNotificationProcesser");
            }
        } else {
            // Polling is turned on when the app's PollConfig preference is empty or "true"; any
            // other value leaves the poll service as it is.
            String pushConfig = PreferencesUtil.readPreference(context, AppConfig.getAppId() + "PollConfig");
            if (pushConfig.equals("") || pushConfig.equals("true"))
                WAPollConfigUtil.setServiceRunning(context, true);
        }
    }

    /**
     * Sets the customer, lead and contact duplicate flags back to "0" and their stored values to
     * empty, so nothing carries over from a previous session.
     */
    private void initDuplicateInfo(Context context) {
        PreferencesUtil.writePreference(context, "ObjectListActionTypeCustomerflag", "0");
        PreferencesUtil.writePreference(context, "ObjectListActionTypeLeadflag", "0");
        PreferencesUtil.writePreference(context, "ObjectListActionTypeContactflag", "0");
        PreferencesUtil.writePreference(context, "ObjectListActionTypeCustomer", "");
        PreferencesUtil.writePreference(context, "ObjectListActionTypeLead", "");
        PreferencesUtil.writePreference(context, "ObjectListActionTypeContact", "");
    }

    /**
     * Walks the WA00053 actions added by appendRequestVO and, for each successful one, passes the
     * first return-value map to FuncVO.resFunList or resOrg by action type.
     */
    private void resActionVO(WARequestVO actionVO, final Context context) {
        List<WAReqActionVO> listAction = actionVO.getReqComponentVO("WA00053").actionList;

        String actionType = null;
        for (WAReqActionVO action : listAction) {
            try {
                // Reset on each pass so the outer catch never sees the previous action's type.
                actionType = null;
                final WAResActionVO resVO = action.resActionVO;
                actionType = action.getActiontype();
                // flag 0 means success; parse errors here, such as a missing map, are printed and
                // skipped without clearing anything.
                if (resVO.flag == 0) {
                    try {
                        WAResStructVO structVO = resVO.responseList.get(0);
                        Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
                        if (actionType.equals("getYYCRMFunList")) {
                            FuncVO.resFunList(data, context);
                        } else if (actionType.equals("getDefaultOrg")) {
                            resOrg(data, context);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toast showing the server's description is posted to the main looper, so
                    // it is shown there whatever thread runs this method.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, resVO.desc, Toast.LENGTH_LONG).show();
                        }
                    });

                    // A failed function-list response drops the cached list so no stale functions
                    // remain.
                    if ("getYYCRMFunList".equals(actionType)) {
                        FuncVO.deleteFuncList(context);
                    }
                }
            } catch (RuntimeException e) {
                // Any runtime failure outside the inner try, for example a null response object,
                // also clears the cached list when it happened on the function-list action.
                if ("getYYCRMFunList".equals(actionType)) {
                    FuncVO.deleteFuncList(context);
                }
            }
        }
        // The main activity is started after the loop in every case, even when both actions
        // failed.
        Intent intent = new Intent(context, getMainClazz());
        context.startActivity(intent);
    }

    // 解析组织
    private void resOrg(Map<String, Map> data, Context context) {
        // Expects data.defaultorg with name and id; if it is absent the resulting exception is
        // caught in resActionVO and nothing is saved.
        Map map = data.get("defaultorg");
        String name = (String) map.get("name");
        String id = (String) map.get("id");
        Constants.setOrgId(context, id);
        Constants.setOrgName(context, name);

    }

    // 保存附件大小
    public void saveAttSize(WARequestVO actionVO, Context context) {
        // Reads the login responses under component WA00001; when several succeed, the last one
        // parsed wins because att is replaced each time.
        List<WAReqActionVO> listAction = actionVO.getReqComponentVO("WA00001").actionList;
        Map<String, Map> data = new HashMap<String, Map>();
        WAResActionVO resVO;
        String actionType;
        LoginVO att = null;
        for (WAReqActionVO action : listAction) {
            resVO = action.resActionVO;
            actionType = action.getActiontype();
            if (resVO.flag == 0) {
                try {
                    WAResStructVO structVO = resVO.responseList.get(0);
                    data = (Map<String, Map>) structVO.returnValue.get(0);
                    att = new LoginVO();
                    Map dataM = data.get("login");
                    att.setAttributes(dataM);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The value is stored as received only if it parses as an integer, for example "4096". A
        // null value, no successful login response, or text like "abc" all store the 2048 fallback
        // instead.
        if (att != null && att.getAttsize() != null) {
            try {
                int attsize = Integer.valueOf(att.getAttsize());
                PreferencesUtil.writePreference(context, "ATTSIZE", att.getAttsize());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                PreferencesUtil.writePreference(context, "ATTSIZE", "2048");
            }
        } else {
            PreferencesUtil.writePreference(context, "ATTSIZE", "2048");
        }
    }
    private void registPushOption(Context mContext) {
	    // Requires mContext to be an Activity whose Application is an App.
	    App app = (App) ((Activity) mContext).getApplication();
	    Iterator<SettingOption> list = app.getConfig().getSetOptions().iterator();
	    while(list.hasNext()) {
		    SettingOption temp = list.next();
		    // Any existing push or poll option, matched by class simple name, is removed first so
		    // repeated logins do not stack duplicates. Removing through the iterator avoids a
		    // concurrent-modification error.
		    if(temp.getClass().getSimpleName().contains("PushServiceSettingOption") ||
				    temp.getClass().getSimpleName().contains("PollServiceSettingOption")) {
			    list.remove();
		    }
	    }
	    PushServiceSettingOption pushOption = new PushServiceSettingOption(mContext,"NSMYYCRM161109DSM");
	    PollServiceSettingOption psOption = new PollServiceSettingOption(mContext,"NSMYYCRM161109DSM");
	    // Same test as registPushService, so the option shown matches the service registered.
	    if(PreLoginManager.xmppport != null && PreLoginManager.xmppport.length() > 0){
		    app.getConfig().getSetOptions().add(pushOption);
	    }else{
		    app.getConfig().getSetOptions().add(psOption);
	    }
    }
}
