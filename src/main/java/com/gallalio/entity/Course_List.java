/*
 * Paged course list reply, where Result gives the page total in Page.pages and one CourseInfoList
 * per course with its id, name, teacher, pic1 and pic3.
 */
package com.gallalio.entity;

import java.util.List;

//课程列表
public class Course_List {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private Page page;
		private List<CourseInfoList> courseInfoList;

		public Page getPage() {
			return page;
		}

		public List<CourseInfoList> getCourseInfoList() {
			return courseInfoList;
		}
	}

	/**
	 * This Page is its own nested class, separate from CourseKe.Page, though both carry only
	 * pages.
	 */
	public static class Page {
		private int pages;

		public int getPages() {
			return pages;
		}
	}

	public static class CourseInfoList {
		private int courseId;
		private String courseName;
		private String pic1;
		private String pic3;
		private String teacherName;

		public int getCourseId() {
			return courseId;
		}

		public String getCourseName() {
			return courseName;
		}

		public String getPic1() {
			return pic1;
		}

		public String getPic3() {
			return pic3;
		}

		public String getTeacherName() {
			return teacherName;
		}
	}
}
