// Stand-in for the resource lookup of the maker's H5 container SDK (which can't be had here): finds a
// resource id of the running app by its name and type, as the SDK's pieces in the app tree ask for
// them (SummerRes, LoadingProgressDialog). Only the members the app calls are here.
package com.galnovex.uap.um.util;

import android.content.Context;

public class ResourceUtil {

	private ResourceUtil() {
	}

	public static int getStyleId(Context context, String name) {
		return find(context, name, "style");
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getAnimId(Context context, String name) {
		return find(context, name, "anim");
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	/** The id (type "id") of that name. */
	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	/** The app's resource of that type and name; 0 when the app has none. */
	private static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
