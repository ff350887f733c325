/*
 * Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo: the reply handed to onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
