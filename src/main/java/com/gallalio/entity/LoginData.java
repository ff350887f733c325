/*
 * Login reply: user token, account name and account type, all strings; no result code is mapped.
 */
package com.gallalio.entity;

//登录返回
public class LoginData {

	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String userToken;
		private String accountName;
		private String type;

		public String getUserToken() {
			return userToken;
		}

		public String getAccountName() {
			return accountName;
		}

		public String getType() {
			return type;
		}
	}
}
