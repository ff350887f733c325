/*
 * Student profile reply: phone, name, sex, birth date, college, class, head portrait and email,
 * each a string read through a getter, with no setters.
 */
package com.gallalio.entity;

//学生基本信息
public class StudentUserInfo {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String tel;
		private String name;
		private String sex;
		/**
		 * birthDate is kept as the raw string sent, with no date parsing here.
		 */
		private String birthDate;
		private String college;
		private String className;
		private String headPortrait;
		private String email;

		public String getTel() {
			return tel;
		}

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getBirthDate() {
			return birthDate;
		}

		public String getCollege() {
			return college;
		}

		public String getClassName() {
			return className;
		}

		public String getHeadPortrait() {
			return headPortrait;
		}

		public String getEmail() {
			return email;
		}
	}
}
