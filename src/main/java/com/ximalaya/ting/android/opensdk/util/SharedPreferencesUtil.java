/*
 * Gives access to the "ting_data" preferences file through a cached static instance, with one
 * factory that keeps the instance and one that replaces it.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {
	private static SharedPreferencesUtil instance;
	
	public SharedPreferencesUtil(Context context, String spName) {
		super(context, spName);
	}
	
	public SharedPreferencesUtil(Context context, String spName, int spMode) {
		super(context, spName, spMode);
	}
	/**
	 * 
	 * 仿照系统方式 获取SharedPreferencesUtil
	 * 
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		// Created on the first call; the context passed to any later call is ignored.
		if (instance == null) {
			instance =  new SharedPreferencesUtil(context, "ting_data");
			return instance;
		}
		return instance;
	}


	public static SharedPreferencesUtil getInstanceForPlayer(Context app) {
		// Always builds a new instance and replaces the cached one, so later getInstance calls
		// return it.
		instance = new SharedPreferencesUtil(app, "ting_data");

		return instance;
	}
}
