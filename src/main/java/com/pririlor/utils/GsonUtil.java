/*
 * Converts between JSON and objects through one shared Gson instance; the JSONObject overload
 * reparses its string form.
 */
package com.pririlor.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Gson 转换
 */
public class GsonUtil {

	private static Gson gson = new Gson();

	public static <T> T GsonToBean(JSONObject json, Class<T> cls) {
		return gson.fromJson(json.toString(), cls);
	}

	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}
}
