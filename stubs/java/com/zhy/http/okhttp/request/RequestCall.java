/*
 * Stand-in for okhttputils' com.zhy.http.okhttp.request.RequestCall: execute(callback) calls onBefore on
 * the main thread, sends the request with okhttp3, parses the reply off the main thread and hands
 * onResponse (2xx) or onError (anything else) to the main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

	/**
	 * Callbacks always get id 0 here, rather than an id set on the builder as in okhttputils.
	 */
	private static final int ID = 0;
	private final Request request;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public RequestCall(Request request) {
		this.request = request;
	}

	public <T> void execute(final Callback<T> callback) {
		// Unlike okhttputils, which runs onBefore and sends at once, this stub waits for the main
		// looper.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onBefore(request, ID);
				OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						sendError(callback, call, e);
					}

					@Override
					public void onResponse(Call call, Response response) {
						try {
							if (!response.isSuccessful()) {
								throw new IOException("request failed, response's code is : " + response.code());
							}
							final T result = callback.parseNetworkResponse(response, ID);
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.onResponse(result, ID);
								}
							});
						} catch (Exception e) {
							sendError(callback, call, e);
						} finally {
							response.close();
						}
					}
				});
			}
		});
	}

	private <T> void sendError(final Callback<T> callback, final Call call, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(call, e, ID);
			}
		});
	}
}
