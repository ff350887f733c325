/*
 * Stand-in for xUtils' com.lidroid.xutils.exception.HttpException: the error handed to onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
