/*
 * Reply with a code and a string result, readable through getters only.
 */
package com.gallalio.entity;

//修改密码返回
public class BaseNewEntity {

	private String resultCode;
	private String result;

	public String getResultCode() {
		return resultCode;
	}

	public String getResult() {
		return result;
	}
}
