/*
 * Reply to a portrait upload: a result code and the new headPortrait string, read through getters.
 */
package com.gallalio.entity;

//上传头像返回
public class PersonEntity {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String headPortrait;

		public String getHeadPortrait() {
			return headPortrait;
		}
	}
}
