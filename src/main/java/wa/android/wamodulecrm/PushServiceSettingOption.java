/*
 * A yes/no settings toggle for push notifications: each accepted tap flips its checked state,
 * redraws the checkbox, records the choice in the "pushstate" preference and registers or
 * unregisters this app with PushManager. Taps closer than five seconds apart are refused with a
 * toast. ModuleCRM reads the same preference at login to decide whether to register again.
 */
package wa.android.wamodulecrm;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.NewPushSettingOptionYN;
import wa.android.common.activity.SettingOptionYN;
import wa.android.common.network.ServiceInfo;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.network.prelogin.PreLoginManager;
import wa.android.lib.push.R;
import wa.android.libs.push.PushManager;
import wa.android.libs.push.PushUtil;

public class PushServiceSettingOption extends NewPushSettingOptionYN {
	private static final long serialVersionUID = -4278188154206570434L;
	private Context context = null;
	long startTime = 0;

	public PushServiceSettingOption(Context context, String appid) {
		// The stored setting key is the given appid followed by "PollConfig".
		super(context, appid + "PollConfig");
		this.context = context;
		setDes(context.getResources().getText(R.string.enable_poll_service).toString());
		// The listener does nothing; onClick calls onSettingOptionChanged directly instead.
		setSettingOptionYNListener(new SettingOptionYN.SettingOptionYNListener() {
			@Override
			public void onSettingOptionChanged(boolean flag) {

			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// startTime starts at 0, so the first tap always passes. A tap 3 s after an accepted one
		// is refused and checkState stays unchanged.
		if (System.currentTimeMillis() - startTime > 5000) {
			startTime = System.currentTimeMillis();
			this.checkState = checkState ? false : true;
			super.onClick(arg0);
			onSettingOptionChanged(checkState);
		} else {
			Toast.makeText(context, "请5秒后再修改设置", Toast.LENGTH_SHORT).show();
		}
	}

	public void onSettingOptionChanged(boolean flag) {
		SavedLoginConfig config = SavedLoginConfig.getInstance(context);
		String ip;
		if (PreLoginManager.xmppip != null && PreLoginManager.xmppip.length() > 0) {// 设置xmppip地址
			ip = PreLoginManager.xmppip;
		} else {
			ip = config.getIp();
		}

		int backGroudDrawable;
		if (flag) {
			backGroudDrawable = backGroundY;
		} else {
			backGroudDrawable = backGroundN;
		}
		checkbox.setBackgroundResource(backGroudDrawable);
		// Writing "0" makes ModuleCRM skip push registration on later logins.
		PushUtil.writePreference(context, "pushstate", flag ? "1" : "0");
		//获取用户登录会话
		String sessionData = config.getLoginSession4Poll();
		List<ServiceInfo> serviceInfos = ServiceInfo.fromJSONArray(sessionData);

		ArrayList<String> serviceCodesList = new ArrayList<String>();
		ArrayList<String> userIdList = new ArrayList<String>();
		for (ServiceInfo serviceInfo : serviceInfos) {
			serviceCodesList.add(serviceInfo.servicecode);
			userIdList.add(serviceInfo.usrid);
		}
		// Enabling registers again with every service code and user id from the saved login
		// session; xmppport must be a numeric string here.
		if (flag){
			String packageName = context.getPackageName();
			String iconString = "";
			PushManager.getInstance().registerApp(
					context, userIdList, config.getUserName(),
					serviceCodesList, "NSMYYCRM161109DSM", ip, Integer.parseInt(PreLoginManager.xmppport),
					packageName, "wa.android.crm.PushActivity", iconString, "wa.android.wamodulecrm.CRMNotificationProcesser");
		} else {
			PushManager.getInstance().unRegisterApp(context, config.getUserId(), config.getUserName(), null, "NSMYYCRM161109DSM");
		}
	}
}
