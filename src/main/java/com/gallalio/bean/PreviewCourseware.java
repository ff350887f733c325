/*
 * Reply for one previewed courseware page, with code, message and page address as strings and no
 * setters.
 */
package com.gallalio.bean;

//课件预览，result为该页的地址
public class PreviewCourseware {

	private String resultCode;
	private String resultMsg;
	private String result;

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getResult() {
		return result;
	}
}
