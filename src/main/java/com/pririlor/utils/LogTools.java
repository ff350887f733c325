/*
 * Writes debug-level messages to logcat under the tag "wb".
 */
package com.pririlor.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogTools {

	public static void logWb(String msg) {
		Log.d("wb", msg);
	}
}
