/*
 * Stand-in for xUtils' com.lidroid.xutils.http.callback.RequestCallBack: called on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** A 2xx reply; result holds the body text. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** A non-2xx reply or an I/O error. */
	public abstract void onFailure(HttpException error, String msg);
}
