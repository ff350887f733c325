/*
 * Registration reply: resultCode and result, both plain public strings.
 */
package com.gallalio.entity;

//客户端注册返回，result为别名
public class RegisterBean {

	public String resultCode;
	public String result;
}
