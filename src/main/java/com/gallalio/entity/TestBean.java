/*
 * Objective paper reply: paper id, name and remaining time, then each question with id, serial
 * number, content, type code and up to eight options.
 */
package com.gallalio.entity;

import java.util.List;

//客观题试卷
public class TestBean {

	public String resultCode;
	public String resultMsg;
	public Result result;

	public static class Result {
		public String textPaperId;
		public String paperName;
		//考试剩余时间，毫秒
		public String remainTime;
		public List<QuestionVOList> questionVOList;
	}

	public static class QuestionVOList {
		public int questionId;
		public int serialNumber;
		public String content;
		//题型：10070001单选，10070002多选，10070003判断，10070004改错
		public String type;
		/**
		 * Option fields absent from the reply stay null.
		 */
		public String optionA;
		public String optionB;
		public String optionC;
		public String optionD;
		public String optionE;
		public String optionF;
		public String optionG;
		public String optionH;
	}
}
