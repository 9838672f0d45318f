/*
 * Wraps the app's private SharedPreferences file in a process-wide singleton. It stores the city,
 * the guide flag, the version name and the login user id, and reads saved coordinates.
 */
package com.velvinex.wanglezhuanche.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process; only the context
	 * from that first call is used.
	 */
	private static PreferencesManager instance;
	private static final String KEY_IS_SHOW_GUIDE_VIEW = "key_is_show_guide_view";
	private static final String PREFER_NAME = "wanglezhuanche";
	private static final String LNG = "lng";
	private static final String LAT = "lat";
	private SharedPreferences mPrefer;

	private PreferencesManager(Context context) {
		mPrefer = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads cannot create two instances.
	 */
	public static synchronized PreferencesManager getInstance(Context context) {
		if (instance == null) { instance = new PreferencesManager(context); }
		return instance;
	}


	public String getCity() {
		return  mPrefer.getString("city", "中国");
	}

	public void setCity(String city) {
		// apply updates memory at once and writes to disk in the background, so a get right
		// afterwards already sees the new value.
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putString("city", city);
		editor.apply();
	}

	public void setIsShowGuideView(boolean isShowGuideView) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putBoolean(KEY_IS_SHOW_GUIDE_VIEW, isShowGuideView);
		editor.apply();
	}

	public String getVersionName() {
		return mPrefer.getString("VersionName","");
	}
	public void setVersionName(String versionName) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putString("VersionName", versionName);
		editor.apply();
	}


	public void setLoginUserid(int userid) {
		SharedPreferences.Editor editor = mPrefer.edit();
		editor.putInt("userid", userid);
		editor.apply();
	}
	public int getLoginUserid() {
		// Returns 0 when no user id has been stored.
		return mPrefer.getInt("userid",0);
	}




	public String getLat() {
		// Coordinates are kept as strings and come back empty when never saved.
		return mPrefer.getString(LAT,"");
	}
	public String getLng() {
		return mPrefer.getString(LNG,"");
	}

}
