/*
 * Gives each shared key a single constant, so the screen that writes an extra, parameter or
 * setting and the screen that reads it use the same spelling. The values are matched exactly and
 * use mixed case: most are camelCase, while ISCHECK and XYCHECK are all upper case. Because two
 * constants with different values cannot collide, a key can be renamed in one place without
 * hunting for string literals.
 */
package com.pririlor.utils;

/**
 * Intent、请求参数和本地存储用到的键
 */
public class Normally {
	public static final String INTENT_CHANGE = "change";
	public static final String INTENT_HANG = "hang";
	public static final String NUMBER = "number";
	public static final String CHECKNUM = "checkNum";
	public static final String TASKID = "taskId";
	public static final String EXAMTYPE = "examType";
	public static final String COURSEID = "courseId";
	public static final String COURSENAME = "courseName";
	public static final String TYPE = "type";
	public static final String URL = "url";
	public static final String ISCHECK = "ISCHECK";
	public static final String XYCHECK = "XYCHECK";
	public static final String USERTOKEN = "userToken";
	public static final String LOGINACCOUNT = "loginAccount";
	public static final String RESULTCODE = "resultCode";
	public static final String RESULT = "result";
	public static final String MESSAGETYPENAME = "messageTypeName";
	public static final String PID = "pid";
	public static final String QUESTIONID = "questionId";
	public static final String SERIALNUMBER = "serialNumber";
	public static final String SIZE = "size";
	public static final String THEOLDPWD = "theOldPwd";
	public static final String THENEWPWD = "theNewPwd";
	public static final String VERIFICATIONCODE = "verificationCode";
	public static final String NEWPWD = "newPwd";
	/**
	 * LoginTest expects MainActivity's launch intent to carry the alias under this key: the
	 * account, an underscore, and the first 8 characters of the token.
	 */
	public static final String ALIS = "alis";
}
