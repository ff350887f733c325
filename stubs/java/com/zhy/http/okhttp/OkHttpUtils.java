/*
 * Stand-in for com.zhy.http.okhttp.OkHttpUtils (okhttputils, no registry serves it): request builders
 * over okhttp3; replies are handed to the callback on the main thread.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	public static OkHttpClient getOkHttpClient() {
		return CLIENT;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostStringBuilder postString() {
		return new PostStringBuilder();
	}
}
