/*
 * Shows two course pages, one for running items and one for finished ones, in a ViewPager with two
 * radio buttons acting as tabs. initView hides the course label and paints the first button as
 * selected, and initData picks the first tab's label from the stored "type", then creates
 * RunCourseFragment and EndCourseFragment and the pager adapter. A button click moves the pager
 * and recolors both buttons, while a swipe triggers onPageSelected, which checks the matching
 * button and applies the same colors, so taps and swipes agree.
 */
package com.pririlor.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalio.elication.R;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_course;

	private RelativeLayout rl;

	private RadioGroup rg_course;

	private RadioButton rb_run;

	private RadioButton rb_end;

	private ViewPager vp;

	/**
	 * Each instance has its own array, so initData's change to entry 0 changes only this
	 * fragment's first page title.
	 */
	private String[] title = { "正在", "完成" };

	List<Fragment> fragments;

	private MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_course, null);
		tv_course = (TextView) view.findViewById(R.id.tv_course);
		rl = (RelativeLayout) view.findViewById(R.id.rl);
		rg_course = (RadioGroup) view.findViewById(R.id.rg_course);
		rb_run = (RadioButton) view.findViewById(R.id.rb_run);
		rb_end = (RadioButton) view.findViewById(R.id.rb_end);
		tv_course.setVisibility(View.GONE); // 隐藏课程分类
		vp = (ViewPager) view.findViewById(R.id.vp);
		rb_run.setBackgroundColor(Color.WHITE);
		rb_run.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
		rb_end.setBackgroundColor(Color.rgb(104, 192, 74));
		rb_end.setTextColor(ColorStateList.valueOf(Color.WHITE));
		rb_run.setOnClickListener(this);
		rb_end.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData() {
		// A missing value reads as "" and, like any value other than "1", keeps the default
		// labels; "1" renames the first tab in both the title array and the button, so they match.
		String type = SharedPrefsUtil.getValue(getActivity(), "type", "");
		if ("1".equals(type)) {
			title[0] = "考试";
			rb_run.setText("考试");
		}
		fragments = new ArrayList<Fragment>();
		fragments.add(new RunCourseFragment());
		fragments.add(new EndCourseFragment());
		// ViewPager中的子Fragment由getChildFragmentManager管理
		adapter = new MyAdapter(getChildFragmentManager());
		vp.setAdapter(adapter);
		addListener();
	}

	/**
	 * getPageTitle reads the title array as it is when called, so the relabel in initData is what
	 * it returns for page 0.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Not calling super leaves each page fragment attached after it scrolls away, so both
		 * pages keep their views and state.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 不销毁页面，保留已创建的Fragment
		}
	}

	/**
	 * The colors are set right away, and setCurrentItem also fires onPageSelected when the page
	 * changes, which sets the same colors again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_run:
			vp.setCurrentItem(0);
			rb_run.setBackgroundColor(Color.WHITE);
			rb_run.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
			rb_end.setBackgroundColor(Color.rgb(104, 192, 74));
			rb_end.setTextColor(ColorStateList.valueOf(Color.WHITE));
			break;
		case R.id.rb_end:
			vp.setCurrentItem(1);
			rb_end.setBackgroundColor(Color.WHITE);
			rb_end.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
			rb_run.setBackgroundColor(Color.rgb(104, 192, 74));
			rb_run.setTextColor(ColorStateList.valueOf(Color.WHITE));
			break;
		}
	}

	private void addListener() {
		// Only onPageSelected does work; it keeps the checked button and its colors in step with
		// swipes, and other positions fall through the switch untouched.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rb_run.setChecked(true);
					rb_run.setBackgroundColor(Color.WHITE);
					rb_run.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
					rb_end.setBackgroundColor(Color.rgb(104, 192, 74));
					rb_end.setTextColor(ColorStateList.valueOf(Color.WHITE));
					break;
				case 1:
					rb_end.setChecked(true);
					rb_end.setBackgroundColor(Color.WHITE);
					rb_end.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
					rb_run.setBackgroundColor(Color.rgb(104, 192, 74));
					rb_run.setTextColor(ColorStateList.valueOf(Color.WHITE));
					break;

				}
			}
		});
	}

}
