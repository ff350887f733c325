/*
 * Home page reply: the student's class, name and head portrait, plus online and total student
 * counts as ints.
 */
package com.gallalio.entity;

//首页信息
public class HomeEntity {

	private String resultCode;
	private HomeResult result;

	public String getResultCode() {
		return resultCode;
	}

	public HomeResult getResult() {
		return result;
	}

	public static class HomeResult {
		private StudentVO studentVO;
		private int onlineStudentNum;
		private int totalStudentNum;

		public StudentVO getStudentVO() {
			return studentVO;
		}

		public int getOnlineStudentNum() {
			return onlineStudentNum;
		}

		public int getTotalStudentNum() {
			return totalStudentNum;
		}
	}

	public static class StudentVO {
		private String className;
		private String name;
		private String headPortrait;

		public String getClassName() {
			return className;
		}

		public String getName() {
			return name;
		}

		public String getHeadPortrait() {
			return headPortrait;
		}

		/**
		 * The only setter in these reply classes, so the portrait can be changed after parsing
		 * without building a new object.
		 */
		public void setHeadPortrait(String headPortrait) {
			this.headPortrait = headPortrait;
		}
	}
}
