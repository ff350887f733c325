/*
 * Reply for a marked paper: code, message and a Result holding the scores, counts, times, paper
 * name and one QuestionResultList per question. TestResultActivity reads only the paper score,
 * total score, correct count and total count.
 */
package com.gallalio.entity;

import java.util.List;

//已批阅试卷的成绩及每题结果
public class CompletedCommonTask {

	private String resultCode;
	private String resultMsg;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private List<QuestionResultList> questionResultList;
		/**
		 * Scores are strings and counts are ints; TestResultActivity passes both kinds straight
		 * into format strings.
		 */
		private String totalScore;
		private String textPaperScore;
		private int totalNum;
		private int correctNum;
		private String startTime;
		private String endTime;
		private String textPaperName;

		public List<QuestionResultList> getQuestionResultList() {
			return questionResultList;
		}

		public String getTotalScore() {
			return totalScore;
		}

		public String getTextPaperScore() {
			return textPaperScore;
		}

		public int getTotalNum() {
			return totalNum;
		}

		public int getCorrectNum() {
			return correctNum;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public String getTextPaperName() {
			return textPaperName;
		}
	}

	/**
	 * Per-question outcome, keyed by question id and serial number, that sets the chosen and
	 * correct answers side by side with a result string.
	 */
	public static class QuestionResultList {
		private int questionId;
		private int serialNumber;
		private String choosedAnswer;
		private String questionResult;
		private String correctAnswer;

		public int getQuestionId() {
			return questionId;
		}

		public int getSerialNumber() {
			return serialNumber;
		}

		public String getChoosedAnswer() {
			return choosedAnswer;
		}

		public String getQuestionResult() {
			return questionResult;
		}

		public String getCorrectAnswer() {
			return correctAnswer;
		}
	}
}
