package com.gallalio.Interface;

import android.os.Handler;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface MyInterface {

	/**
	 * Posts map as JSON to url; the reply reaches handler in a message with that what.
	 */
	void requestData(Handler handler, int what, String url, Map<String, Object> map);
}
