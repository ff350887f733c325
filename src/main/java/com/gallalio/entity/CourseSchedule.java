/*
 * Weekly timetable reply in which Result holds seven Day fields, a through g, each with a date
 * string and that day's list of CurrentCourse entries.
 */
package com.gallalio.entity;

import java.util.List;

//课程表，a至g为周一至周日
public class CourseSchedule {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	/**
	 * The days are separate fields rather than a list, so code that walks the week must call getA
	 * through getG in turn; a day absent from the reply stays null.
	 */
	public static class Result {
		private Day a;
		private Day b;
		private Day c;
		private Day d;
		private Day e;
		private Day f;
		private Day g;

		public Day getA() {
			return a;
		}

		public Day getB() {
			return b;
		}

		public Day getC() {
			return c;
		}

		public Day getD() {
			return d;
		}

		public Day getE() {
			return e;
		}

		public Day getF() {
			return f;
		}

		public Day getG() {
			return g;
		}
	}

	public static class Day {
		private String date;
		private List<CurrentCourse> courseScheduleVOList;

		public String getDate() {
			return date;
		}

		public List<CurrentCourse> getCourseScheduleVOList() {
			return courseScheduleVOList;
		}
	}

	public static class CurrentCourse {
		private String courseName;
		private String courseTime;
		private String courseAddress;
		private String teacherName;
		/**
		 * courseNum is the only numeric field; time, address and teacher stay strings as sent.
		 */
		private int courseNum;

		public String getCourseName() {
			return courseName;
		}

		public String getCourseTime() {
			return courseTime;
		}

		public String getCourseAddress() {
			return courseAddress;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public int getCourseNum() {
			return courseNum;
		}
	}
}
