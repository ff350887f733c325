/*
 * Creates directories and files under the external storage root, joining names onto a path that
 * ends in "/".
 */
package com.pririlor.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 存储卡上的文件
 */
public class FileUtils {

	private String SDPATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * 在存储卡上建目录
	 */
	public void creatSDDir(String dirName) {
		new File(SDPATH + dirName).mkdirs();
	}

	/**
	 * 在存储卡上建文件, fileName 如 "/a.pdf"
	 */
	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// An existing file is left as it is.
		file.createNewFile();
		return file;
	}
}
