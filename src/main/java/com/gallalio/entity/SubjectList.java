/*
 * Subjective paper reply: paper name and id, question count and remaining time, with either the
 * unsubmitted questions or the submitted ones with answers and scores.
 */
package com.gallalio.entity;

import java.util.List;

//主观题试卷
public class SubjectList {

	public String resultCode;
	public String resultMsg;
	public Result result;

	public static class Result {
		public String paperName;
		/**
		 * textPaperId is a string here, while question ids are ints.
		 */
		public String textPaperId;
		public int questionNum;
		//考试剩余时间，毫秒
		public String remainTime;
		//未提交时的试题
		public List<QuestionDetailList> questionVOList;
		//已提交时的试题及作答
		public List<SubjectiveQuestionDetailVOList> subjectiveQuestionDetailVOList;

		public static class QuestionDetailList {
			public int questionId;
			public int serialNumber;
			public String content;
		}

		public static class SubjectiveQuestionDetailVOList {
			public int serialNumber;
			public String content;
			//学生的作答
			public String answer;
			//批阅所得分数，未批阅时为空
			public String score;
		}
	}
}
