/*
 * Shows this week's and next week's classes as two pages of a ViewPager, with two radio buttons
 * acting as tabs. initView paints the first button as selected (white background, green text) and
 * the second as unselected, and initData creates ThisClassFragment and NextClassFragment and the
 * pager adapter. A button click moves the pager and recolors both buttons, and a swipe triggers
 * onPageSelected, which checks the matching button and applies the same colors, so taps and swipes
 * keep the tabs in step.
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

import com.gallalio.elication.R;

import java.util.ArrayList;
import java.util.List;

public class ClassSchedualFragment extends BaseFragment implements View.OnClickListener {

	private RadioButton rb_this;
	private RadioButton rb_next;
	private ViewPager vp;
	/**
	 * Indexed by page position, so it must have one entry for each fragment in fragments.
	 */
	private String[] title = { "本周", "下周" };
	List<Fragment> fragments;
	private MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_class_schedual, null);
		rb_this = (RadioButton) view.findViewById(R.id.rb_this);
		rb_next = (RadioButton) view.findViewById(R.id.rb_next);
		vp = (ViewPager) view.findViewById(R.id.vp);
		rb_this.setBackgroundColor(Color.WHITE);
		rb_this.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
		rb_next.setBackgroundColor(Color.rgb(104, 192, 74));
		rb_next.setTextColor(ColorStateList.valueOf(Color.WHITE));
		rb_this.setOnClickListener(this);
		rb_next.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new ThisClassFragment());
		fragments.add(new NextClassFragment());
		// The pages are nested inside this fragment, so they are managed by its child
		// FragmentManager.
		adapter = new MyAdapter(getChildFragmentManager());
		vp.setAdapter(adapter);
		addListener();
	}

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
		 * Not calling super leaves the page fragment attached when it scrolls away, so with only
		 * two pages neither is ever removed.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 不销毁页面，保留已创建的Fragment
		}
	}

	/**
	 * Besides moving the pager, the click sets both colors at once; setCurrentItem also fires
	 * onPageSelected when the page changes, which applies the same colors again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_this:
			vp.setCurrentItem(0);
			rb_this.setBackgroundColor(Color.WHITE);
			rb_this.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
			rb_next.setBackgroundColor(Color.rgb(104, 192, 74));
			rb_next.setTextColor(ColorStateList.valueOf(Color.WHITE));
			break;
		case R.id.rb_next:
			vp.setCurrentItem(1);
			rb_next.setBackgroundColor(Color.WHITE);
			rb_next.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
			rb_this.setBackgroundColor(Color.rgb(104, 192, 74));
			rb_this.setTextColor(ColorStateList.valueOf(Color.WHITE));
			break;
		}
	}

	private void addListener() {
		// Only onPageSelected does work; it keeps the checked button and its colors in line with
		// the page reached by swiping.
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
					rb_this.setChecked(true);
					rb_this.setBackgroundColor(Color.WHITE);
					rb_this.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
					rb_next.setTextColor(Color.WHITE);
					rb_next.setBackgroundColor(Color.rgb(104, 192, 74));
					break;
				case 1:
					rb_next.setChecked(true);
					rb_next.setBackgroundColor(Color.WHITE);
					rb_next.setTextColor(ColorStateList.valueOf(Color.rgb(104, 192, 74)));
					rb_this.setBackgroundColor(Color.rgb(104, 192, 74));
					rb_this.setTextColor(ColorStateList.valueOf(Color.WHITE));
					break;

				}
			}
		});
	}

}
