/*
 * Task list reply in which Result wraps a list of TaskInfoList, each task carrying its id, name,
 * type id and name, exam type, two end times, paper count, grades and status.
 */
package com.gallalio.entity;

import java.util.List;

//任务列表
public class Result_Task_List {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<TaskInfoList> taskInfoList;

		public List<TaskInfoList> getTaskInfoList() {
			return taskInfoList;
		}
	}

	public static class TaskInfoList {
		private int taskId;
		private String taskName;
		private String taskTypeId;
		private String taskTypeName;
		private String examType;
		private String endTime;
		private String examEndTime;
		/**
		 * textPaperNum is an int count, while grades stays a string, as do both end times.
		 */
		private int textPaperNum;
		private String grades;
		//任务状态：01未提交，02已提交未批阅，03已批阅
		private String taskStatus;

		public int getTaskId() {
			return taskId;
		}

		public String getTaskName() {
			return taskName;
		}

		public String getTaskTypeId() {
			return taskTypeId;
		}

		public String getTaskTypeName() {
			return taskTypeName;
		}

		public String getExamType() {
			return examType;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getExamEndTime() {
			return examEndTime;
		}

		public int getTextPaperNum() {
			return textPaperNum;
		}

		public String getGrades() {
			return grades;
		}

		/**
		 * Returns the status exactly as sent, to be compared as a string such as "01".
		 */
		public String getTaskStatus() {
			return taskStatus;
		}
	}
}
