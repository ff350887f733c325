/*
 * Serializable so MessageDetailActivity can put a whole message into an intent for
 * MessageMoreActivity.
 */
package com.gallalio.entity;

import java.io.Serializable;

//消息列表中的一条消息
public class Result implements Serializable {

	public String pid;
	public String title;
	public String sendTimeDate;
	public String sendTimeTime;
	public String content;
	public String sendBy;
}
