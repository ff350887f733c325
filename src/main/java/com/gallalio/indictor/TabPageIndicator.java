/*
 * Builds its tab row from the pager's adapter when setViewPager is called, so the adapter must be
 * set first, and tabs follow later adapter changes only if setViewPager is called again. The
 * indicator registers itself as a page-change listener on the pager. onPageSelected recolours the
 * tabs and scrolls the row to centre the current one, and all three callbacks are forwarded to
 * mListener when one is set.
 */
package com.gallalio.indictor;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. A tap shows
 * that page; the current tab is selected and coloured. Page changes are passed on to the listener
 * given with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * Opaque ARGB text colours, the first for the current tab and the second for all the others.
	 */
	private static final int COLOR_SELECTED = 0xFF2196F3;
	private static final int COLOR_NORMAL = 0xFF333333;

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		// The scroll view holds this single LinearLayout, and each tab is a TextView child in page
		// order.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.addOnPageChangeListener(this);
		mTabLayout.removeAllViews();
		PagerAdapter adapter = view.getAdapter();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied into a final local so each click listener keeps its own page index instead of
			// the loop variable.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Weight 1 together with fillViewport lets tabs share spare width when they all fit;
			// otherwise the row scrolls.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(view.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		View selected = mTabLayout.getChildAt(position);
		if (selected != null) {
			// Centres the tab: with a 500 px view, a tab at left 300 and width 100 gives x = 300 -
			// 200 = 100, which places it from 200 to 300 on screen.
			int x = selected.getLeft() - (getWidth() - selected.getWidth()) / 2;
			if (isSmoothScrollingEnabled()) {
				smoothScrollTo(x, 0);
			} else {
				scrollTo(x, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
