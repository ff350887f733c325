package com.pririlor.fragment;

/**
 * 课表
 * 本周课表fragment: 与下周课表相同, 只请求本周 (weekState "1")
 */
public class ThisClassFragment extends NextClassFragment {

	public ThisClassFragment() {
		weekState = "1";
	}
}
