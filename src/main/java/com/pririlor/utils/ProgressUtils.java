/*
 * Builds an indeterminate, cancelable spinner dialog on the first show and reuses it after that. A
 * dialog passed to the constructor is used as it is, and cancelling dismisses only a dialog that
 * is showing.
 */
package com.pririlor.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载框
 */
public class ProgressUtils {

	private Context context;
	private ProgressDialog pb;

	public ProgressUtils(Context context, ProgressDialog pb) {
		this.context = context;
		this.pb = pb;
	}

	public void showProgerss() {
		if (pb == null) {
			pb = new ProgressDialog(context);
			pb.setMessage("正在加载，请稍后...");
			pb.setCancelable(true);
			pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pb.setIndeterminate(true);
		}
		pb.show();
	}

	public void cancleProgress() {
		if (pb != null && pb.isShowing()) {
			pb.dismiss();
		}
	}
}
