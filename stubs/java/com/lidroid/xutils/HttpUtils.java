/*
 * Stand-in for xUtils' com.lidroid.xutils.HttpUtils (no registry serves xUtils).
 * send() performs the request with okhttp3 on a background thread and calls back on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** The stand-in caches nothing. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	/**
	 * Unlike xUtils, whose generic send returns an HttpHandler that can cancel the request, this
	 * stub takes only String callbacks and returns nothing.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		try {
			CLIENT.newCall(params.toRequest(method.name(), url)).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						if (response.isSuccessful()) {
							final ResponseInfo<String> info = new ResponseInfo<String>(response.body().string());
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onSuccess(info);
								}
							});
						} else {
							fail(callBack, new HttpException(response.code() + " " + response.message()), response.message());
						}
					} catch (IOException e) {
						fail(callBack, new HttpException(e), e.getMessage());
					} finally {
						response.close();
					}
				}
			});
		} catch (IOException e) {
			fail(callBack, new HttpException(e), e.getMessage());
		}
	}

	private void fail(final RequestCallBack<String> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
