/*
 * Reads and writes single string or boolean settings. Each put opens a new editor and commits
 * synchronously before it returns, so a get that follows sees the new value. A key that is missing
 * gives back the caller's default.
 */
package com.pririlor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririlor.fragment.MyContains;

/**
 * 本地存储, 全部存在 MyContains.SETTING 文件中
 */
public class SharedPrefsUtil {

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(MyContains.SETTING, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static String getValue(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static boolean getValue(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}
}
