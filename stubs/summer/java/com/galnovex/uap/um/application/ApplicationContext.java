// Stand-in for the application context of the maker's H5 container SDK (which can't be had here): one
// per process, it tells the id of the web application the container runs, which the app declares as
// the meta-data "applicationid" of its <application> in the manifest (none declared: an empty id).
// Only the members the app calls are here.
package com.galnovex.uap.um.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ApplicationContext {

	public static final String META_APPLICATION_ID = "applicationid";

	private static ApplicationContext current;

	private final String applicationId;

	private ApplicationContext(String applicationId) {
		this.applicationId = applicationId;
	}

	/** The process's application context, read from the app's manifest the first time. */
	public static synchronized ApplicationContext getCurrent(Context context) {
		if (current == null) {
			current = new ApplicationContext(readApplicationId(context.getApplicationContext()));
		}
		return current;
	}

	/** The web application's id; empty when the manifest names none. */
	public String getApplicationID() {
		return applicationId;
	}

	private static String readApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			Object id = meta == null ? null : meta.get(META_APPLICATION_ID);
			return id == null ? "" : String.valueOf(id);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
