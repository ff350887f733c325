/*
 * Reply for a course's sessions: the course name, a Page with its pages count and one HashMapList
 * per session, each with address, time, number code, pid and pageCount.
 */
package com.gallalio.entity;

import java.io.Serializable;
import java.util.List;

//课程安排
public class CourseKe {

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
		private Page page;
		private List<HashMapList> hashMapList;

		public String getCourseName() {
			return courseName;
		}

		public Page getPage() {
			return page;
		}

		public List<HashMapList> getHashMapList() {
			return hashMapList;
		}
	}

	public static class Page {
		private int pages;

		public int getPages() {
			return pages;
		}
	}

	//一次课及其课件
	public static class HashMapList implements Serializable {
		private String courseAddress;
		private String courseTime;
		private String courseNumCode;
		private int pid;
		/**
		 * CourseWareDetailActivity builds one page for each value from 1 to pageCount and passes
		 * pid to each of them; HashMapList is Serializable so it can travel as an intent extra.
		 */
		private int pageCount;

		public String getCourseAddress() {
			return courseAddress;
		}

		public String getCourseTime() {
			return courseTime;
		}

		public String getCourseNumCode() {
			return courseNumCode;
		}

		public int getPid() {
			return pid;
		}

		public int getPageCount() {
			return pageCount;
		}
	}
}
