package com.pririlor.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 时返回 true
	 */
	public static boolean isStrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
