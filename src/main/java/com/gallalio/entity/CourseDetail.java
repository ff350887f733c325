/*
 * Course introduction reply: a code plus a Result with name, teacher, exam type and description as
 * strings and courseNum as an int, all read through getters with no setters.
 */
package com.gallalio.entity;

//课程简介
public class CourseDetail {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String courseName;
		private String courseTeacher;
		private String examType;
		private int courseNum;
		private String courseDesc;

		public String getCourseName() {
			return courseName;
		}

		public String getCourseTeacher() {
			return courseTeacher;
		}

		public String getExamType() {
			return examType;
		}

		public int getCourseNum() {
			return courseNum;
		}

		public String getCourseDesc() {
			return courseDesc;
		}
	}
}
