/*
 * Single-message reply: title, send date and content, without send time.
 */
package com.gallalio.entity;

//消息详情
public class MessageMoreBean {

	public Result result;

	public static class Result {
		public String title;
		public String sendTimeDate;
		public String content;
	}
}
