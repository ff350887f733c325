/*
 * Reply holding only the course name and pic1 for the page header.
 */
package com.gallalio.entity;

//课程详情页头部
public class CourseDeatilEntity {

	public String resultCode;
	public Result result;

	public static class Result {
		public String courseName;
		public String pic1;
	}
}
