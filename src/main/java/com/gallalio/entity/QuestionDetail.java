/*
 * Reply for one question: its type, content, serial number, up to eight options A through H, the
 * correct option and the analysis text, all read through getters.
 */
package com.gallalio.entity;

//试题详情
public class QuestionDetail {

	private String resultCode;
	private Result result;

	public String getResultCode() {
		return resultCode;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String type;
		/**
		 * Options are eight fixed fields, and any option absent from the reply stays null, so
		 * display code must test each one.
		 */
		private String optionA;
		private String optionB;
		private String optionC;
		private String optionD;
		private String optionE;
		private String optionF;
		private String optionG;
		private String optionH;
		private String content;
		/**
		 * serialNumber is the only int field; all the others are strings.
		 */
		private int serialNumber;
		private String correctOption;
		private String questionAnalyze;

		public String getType() {
			return type;
		}

		public String getOptionA() {
			return optionA;
		}

		public String getOptionB() {
			return optionB;
		}

		public String getOptionC() {
			return optionC;
		}

		public String getOptionD() {
			return optionD;
		}

		public String getOptionE() {
			return optionE;
		}

		public String getOptionF() {
			return optionF;
		}

		public String getOptionG() {
			return optionG;
		}

		public String getOptionH() {
			return optionH;
		}

		public String getContent() {
			return content;
		}

		public int getSerialNumber() {
			return serialNumber;
		}

		public String getCorrectOption() {
			return correctOption;
		}

		public String getQuestionAnalyze() {
			return questionAnalyze;
		}
	}
}
