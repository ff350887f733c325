/*
 * Shared base for screens that hides the title bar and gives subclasses toast and progress-dialog
 * helpers. A subclass must supply the layout and onClick, since the class is abstract and declares
 * OnClickListener without implementing it, and may override the three init hooks.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pririlor.utils.ProgressUtils;
import com.pririlor.utils.ToastUtils;

/**
 * Activity基类: onCreate依次调用 setContentView()、initView()、initdata()、setMonitor()
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;

	private ProgressUtils progressUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The helper is built before any hook runs, so showProgress and cancleProgress already
		// work inside initView, initdata and setMonitor.
		progressUtils = new ProgressUtils(this, null);
		// The window feature has to be requested before any content is set, which is why this
		// comes before the setContentView hook.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView();
		initView();
		initdata();
		setMonitor();
	}

	/**
	 * 设置布局
	 */
	public abstract void setContentView();

	/**
	 * 初始化控件
	 */
	public void initView() {
	}

	/**
	 * 初始化数据
	 */
	public void initdata() {
	}

	/**
	 * 设置监听
	 */
	public void setMonitor() {
	}

	protected void ShowToast(String msg) {
		ToastUtils.show(this, msg);
	}

	protected void showProgress() {
		progressUtils.showProgerss();
	}

	protected void cancleProgress() {
		progressUtils.cancleProgress();
	}
}
