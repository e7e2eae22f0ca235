/*
 * Keeps two values in a private SharedPreferences file: the UUID, which is null until set, and a
 * new-user flag, which reads true until it is set to false. Writes use commit, so each one is on
 * disk before its setter returns.
 */
package com.ixraro.kongfupanda;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户的UUID和是否新用户
 */
public class PrefsUtils {

	private static final String PREFS_NAME = "kongfupanda";
	private static final String KEY_UUID = "UUID";
	private static final String KEY_IS_NEW = "isNew";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getUUID(Context context) {
		return prefs(context).getString(KEY_UUID, null);
	}

	public static void setUUID(Context context, String uuid) {
		prefs(context).edit().putString(KEY_UUID, uuid).commit();
	}

	public static boolean getIsNewUser(Context context) {
		return prefs(context).getBoolean(KEY_IS_NEW, true);
	}

	public static void setIsNewUser(Context context, boolean isNew) {
		prefs(context).edit().putBoolean(KEY_IS_NEW, isNew).commit();
	}
}
