/*
 * Pager adapter that serves fragments straight from the given list, page i being list item i; it
 * keeps the list reference rather than a copy.
 */
package com.gallalio.bean;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

//分页适配器，一个fragment一页（客观题试卷一题一页、课件一页一页）
public class MyAdapter extends FragmentPagerAdapter {

	private List<? extends Fragment> list;

	public MyAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
