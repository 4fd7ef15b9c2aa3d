/*
 * Application subclass that, once created, exposes itself as a process-wide instance and keeps two
 * string-keyed maps: one of string values and one of Activity references. Both maps exist only
 * after onCreate runs, so before that the setters do nothing and the getters return their
 * defaults.
 */
package com.galnovex.emm.core;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public class YYApplication extends Application {

	public static final String HOST = "host";
	public static final String PORT = "port";
	
	public static final String EMM_HOST = "emm_host";
	public static final String EMM_PORT = "emm_port";
	
	public static final String USER = "user";
	public static final String DEVICESID = "devicesid";
	public static final String URL_AGENT = "url_agent";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mCache = new HashMap<String, String>();
		mAtcs = new HashMap<String, Activity>();
		
		// getInstance returns null until this line has run.
		sInstance = this;
	}

	private static YYApplication sInstance;
	public static synchronized YYApplication getInstance() {
		return sInstance;
	}
	
	private HashMap<String, String> mCache = null;
	
	public void setValue(String key, String p_val) {
		if(mCache != null) {
			mCache.put(key, p_val);
		}
	}
	
	/**
	 * A missing key gives an empty string, but a key stored with a null value still returns null.
	 */
	public String getValue(String key) {
		if(mCache != null && mCache.containsKey(key)) {
			return mCache.get(key);
		}
		else {
			return "";
		}
	}
	
	private HashMap<String, Activity> mAtcs = null;
	
	public void setAtc(String key, Activity p_obj) {
		if(mAtcs != null) {
			mAtcs.put(key, p_obj);
		}
	}
	
	public Activity getAtc(String key) {
		if(mAtcs != null && mAtcs.containsKey(key)) {
			return mAtcs.get(key);
		}
		else {
			return null;
		}
	}
	
}
