/*
 * Reuses the running-course list with the finished status and detail type.
 */
package com.pririlor.fragment;

/**
 * 已完成的课程列表: 与进行中的课程列表相同, 只是课程状态和传给课程详情的类型不同
 */
public class EndCourseFragment extends RunCourseFragment {

	public EndCourseFragment() {
		courseStatus = "END";
		type = "end";
	}
}
