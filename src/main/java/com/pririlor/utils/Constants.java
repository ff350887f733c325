package com.pririlor.utils;

import com.gallalio.entity.HomeEntity;

/**
 * 当前登录学生的信息
 */
public class Constants {

	/**
	 * 头像地址
	 */
	public static String img_url;

	/**
	 * 当前登录的学生
	 */
	public static HomeEntity.StudentVO vo = new HomeEntity.StudentVO();
}
