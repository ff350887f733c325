package com.gallalio.base;

import android.Manifest;

/**
 * 权限组
 */
public interface ConstastPermissonI {

	/**
	 * 读写存储卡
	 */
	String[] multiPermissionWRArr = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * 读写存储卡和相机
	 */
	String[] multiPermissionWRCArr = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA };
}
