/*
 * Logout reply that keeps only the result string, with no result code.
 */
package com.gallalio.entity;

//退出登录返回
public class LogOut {

	private String result;

	public String getResult() {
		return result;
	}
}
