/*
 * Message categories, with the unread count num kept as a string.
 */
package com.gallalio.entity;

import java.util.List;

//消息分类及未读数
public class SysMsgBean {

	public String resultCode;
	public List<MessageType> result;

	public static class MessageType {
		public String messageType;
		public String num;
	}
}
