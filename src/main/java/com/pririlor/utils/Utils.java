/*
 * Reads the app's own version name from the package manager, and passes image loading on to
 * ImageloaderUtils with 0 as the last argument.
 */
package com.pririlor.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

/**
 * 工具
 */
public class Utils {

	/**
	 * 程序版本名, 取不到时为 ""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void setImgView4Url(Context context, ImageView iv, String url) {
		ImageloaderUtils.load(context, iv, url, 0);
	}
}
