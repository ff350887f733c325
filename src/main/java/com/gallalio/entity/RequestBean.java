/*
 * One submitted answer: question id and serial number as ints, answer text.
 */
package com.gallalio.entity;

//提交的一道题的答案
public class RequestBean {

	public int questionId;
	public int serialNumber;
	public String answer;
}
