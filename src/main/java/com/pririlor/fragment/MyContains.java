package com.pririlor.fragment;

/**
 * Holds static account, password and token values and a settings name.
 */
public class MyContains {
	public static  String ACCOUNT_NAME = "";
	public static String PWD = "pwd1";
	public static  String USER_TOKEN = "";
	public static final String SETTING = "UserInfo";
}
