/*
 * Abstract fragment base that builds its view from initView() and, once the host activity is
 * created, runs initData(), so subclasses can use their views there. It also keeps one lazily
 * created progress helper and a toast shortcut.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pririlor.utils.ProgressUtils;
import com.pririlor.utils.ToastUtils;

/**
 * Fragment基类: initView()给出视图, 视图建好后调用 initData()
 */
public abstract class BaseFragment extends Fragment {

	private ProgressUtils progressUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化视图
	 */
	public abstract View initView();

	/**
	 * 初始化数据, 在视图创建之后调用
	 */
	public abstract void initData();

	/**
	 * The helper is built on the first call with the context given then; later calls reuse it,
	 * whatever context they pass.
	 */
	public void showProgress(Context context) {
		if (progressUtils == null) {
			progressUtils = new ProgressUtils(context, null);
		}
		progressUtils.showProgerss();
	}

	public void cancleProgress() {
		if (progressUtils != null) {
			progressUtils.cancleProgress();
		}
	}

	public void showTip(String tip) {
		ToastUtils.show(getActivity(), tip);
	}
}
