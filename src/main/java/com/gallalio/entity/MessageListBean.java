/*
 * One page of messages; MessageDetailActivity accepts it only when resultCode is "0".
 */
package com.gallalio.entity;

import java.util.List;

//某类消息列表
public class MessageListBean {

	public String resultCode;
	public String resultMsg;
	public List<Result> result;
}
