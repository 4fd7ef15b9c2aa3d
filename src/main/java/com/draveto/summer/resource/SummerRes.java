/*
 * Keeps the app's resource ids for animations, drawables and views in static fields, a shared map
 * of page parameters, and a way to build the web app's directory path. The non-final ids start
 * with built-in numbers and are replaced by name lookups the first time initResourceValue runs.
 * initResourceValue also stores the Context that getWebAppLoction later reads, so it must be
 * called before that method.
 */
package com.draveto.summer.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.util.ResourceUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SummerRes {
	/**
	 * Set only after every lookup in initResourceValue has finished, so the lookups run once per
	 * process.
	 */
	private static boolean inited = false;
	private static JSONObject pageParamJson = new JSONObject();
	/**
	 * Null until initResourceValue runs, and replaced on every call to it.
	 */
	private static Context context;

	private SummerRes(){}
	
	public static long startTime;
	/**
	 * The context is stored on every call, but the lookups run only on the first call. Being
	 * synchronized, a second concurrent caller waits and then finds inited already true.
	 */
	public static synchronized void initResourceValue(Context context){
		SummerRes.context = context;
		if (!inited) {
			anim.h_movein_fragment_enter_left = ResourceUtil.getAnimId(context,
					"h_movein_fragment_enter_left");
			anim.h_movein_fragment_exit_left = ResourceUtil.getAnimId(context,
					"h_movein_fragment_exit_left");
			anim.h_movein_fragment_enter_right = ResourceUtil.getAnimId(
					context, "h_movein_fragment_enter_right");
			anim.h_movein_fragment_exit_right = ResourceUtil.getAnimId(context,
					"h_movein_fragment_exit_right");

			anim.h_fragment_fade_out_left = ResourceUtil.getAnimId(context,
					"h_fragment_fade_out_left");
			anim.h_fragment_fade_in_left = ResourceUtil.getAnimId(context,
					"h_fragment_fade_in_left");
			anim.h_fragment_fade_in = ResourceUtil.getAnimId(context,
					"h_fragment_fade_in");
			anim.h_fragment_fade_out = ResourceUtil.getAnimId(context,
					"h_fragment_fade_out");

			anim.h_fragment_pop_enter_left = ResourceUtil.getAnimId(context,
					"h_fragment_pop_enter_left");
			anim.h_fragment_pop_exit_left = ResourceUtil.getAnimId(context,
					"h_fragment_pop_exit_left");

			anim.h_fragment_exit = ResourceUtil.getAnimId(context,
					"h_fragment_exit");
			anim.h_fragment_pop_enter = ResourceUtil.getAnimId(context,
					"h_fragment_pop_enter");
			anim.h_fragment_pop_exit = ResourceUtil.getAnimId(context,
					"h_fragment_pop_exit");
			anim.no_anim = ResourceUtil.getAnimId(context, "no_anim");
			anim.pop_exit_no_anim = ResourceUtil.getAnimId(context,
					"pop_exit_no_anim");

			anim.v_fragment_enter = ResourceUtil.getAnimId(context,
					"v_fragment_enter");
			anim.v_fragment_exit = ResourceUtil.getAnimId(context,
					"v_fragment_exit");
			anim.v_fragment_pop_enter = ResourceUtil.getAnimId(context,
					"v_fragment_pop_enter");
			anim.v_fragment_pop_exit = ResourceUtil.getAnimId(context,
					"v_fragment_pop_exit");

			drawable.ic_expandable = ResourceUtil.getDrawableId(context,
					"ic_expandable");
			drawable.ic_right = ResourceUtil.getDrawableId(context, "ic_right");

			id.hierarchy = ResourceUtil.getId(context, "hierarchy");
			id.isexpand = ResourceUtil.getId(context, "isexpand");
			inited = true;
		}
	}
	
	/**
	 * Each key is copied into the shared map with its value turned into a string by optString. A
	 * key that is already there is overwritten, and keys missing from json are kept.
	 */
	public static void addPageParamJson(JSONObject json) {
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = json.optString(key);
			try {
				SummerRes.pageParamJson.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the shared object itself, so any change a caller makes is seen by every other user
	 * of this class.
	 */
	public static JSONObject getPageParamJson() {
		return SummerRes.pageParamJson;
	}
	
	/**
	 * For application id "abc", files dir "/f" and stored version code "3", this returns
	 * "/f/abc3". With no stored code it returns "/f/abc1", and an empty id uses "webapplication"
	 * instead.
	 */
	public static String getWebAppLoction(){
		String applicationid =  "/" + ApplicationContext.getCurrent(context).getApplicationID();
		if(applicationid.equals("/"))
			applicationid = "/webapplication";
		
		SharedPreferences sPrefs = context.getSharedPreferences("updataversion",Context.MODE_PRIVATE);
		String versioncodepref = sPrefs.getString("versioncode", "");
		String location = context.getFilesDir().getPath() + applicationid + "1";
		if(!TextUtils.isEmpty(versioncodepref)){
			location = context.getFilesDir().getPath() + applicationid + versioncodepref;
		}
		return location;
	}

	/**
	 * Default values that are kept until initResourceValue replaces each field with the id it
	 * finds by name.
	 */
	public static final class anim {
		public static int h_movein_fragment_enter_left = 2130903040;
		public static int h_movein_fragment_exit_left = 2130903040;
		public static int h_movein_fragment_enter_right = 2130903296;
		public static int h_movein_fragment_exit_right = 2130903297;

		public static int h_fragment_pop_enter_left = 2130903298;
		public static int h_fragment_pop_exit_left = 2130903299;

		public static int h_fragment_fade_out_left = 2130903300;
		public static int h_fragment_fade_in_left = 2130903300;
		public static int h_fragment_fade_out = 2130903301;
		public static int h_fragment_fade_in = 2130903302;

		public static int h_fragment_exit = 2130903041;
		public static int h_fragment_pop_enter = 2130903042;
		public static int h_fragment_pop_exit = 2130903043;
		public static int no_anim = 2130903044;

		public static int pop_exit_no_anim = 2130903045;
		public static int v_fragment_enter = 2130903046;
		public static int v_fragment_exit = 2130903047;
		public static int v_fragment_pop_enter = 2130903048;
		public static int v_fragment_pop_exit = 2130903049;
	}

	public static final class drawable {
		public static int ic_expandable = 2130837504;
		public static int ic_right = 2130837505;
	}

	public static final class id {
		public static int hierarchy = 2130968576;
		public static int isexpand = 2130968577;
		/**
		 * Final ids are never looked up, so they always keep these values.
		 */
		public static final int fl_container = 2131427439;
		public static final int fl_hide_container = 2131427455;
	}

}
