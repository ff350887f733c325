/*
 * Opens a local file in another app through an ACTION_VIEW intent whose MIME type comes from the
 * given extension.
 */
package com.pririlor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 用其他应用打开文件
 */
public class FileOpen {

	/**
	 * @param type 文件类型: pdf, ppt/pptx, doc/docx, xls/xlsx, txt, 其他按任意类型
	 */
	public static void openFileEx(String path, String type, Context context) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		// From Android N, file URIs cannot be handed to other apps, so a FileProvider content URI
		// with a read grant is used; its authority must match a provider the app declares.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "com.gallalio.elication.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, getMimeType(type));
		context.startActivity(intent);
	}

	private static String getMimeType(String type) {
		if ("pdf".equals(type)) {
			return "application/pdf";
		} else if ("ppt".equals(type) || "pptx".equals(type)) {
			return "application/vnd.ms-powerpoint";
		} else if ("doc".equals(type) || "docx".equals(type)) {
			return "application/msword";
		} else if ("xls".equals(type) || "xlsx".equals(type)) {
			return "application/vnd.ms-excel";
		} else if ("txt".equals(type)) {
			return "text/plain";
		}
		return "*/*";
	}
}
