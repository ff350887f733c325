/*
 * Generic reply shape: result code, message and a plain string result.
 */
package com.gallalio.entity;

//通用返回
public class BaseBean {

	public String resultCode;
	public String resultMsg;
	public String result;
}
