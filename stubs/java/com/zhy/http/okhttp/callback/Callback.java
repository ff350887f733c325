/*
 * Stand-in for okhttputils' com.zhy.http.okhttp.callback.Callback: base of the reply callbacks;
 * onBefore, onError and onResponse run on the main thread, parseNetworkResponse off it.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

	public void onBefore(Request request, int id) {
	}

	public abstract T parseNetworkResponse(Response response, int id) throws Exception;

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);
}
