package com.gallalio.bean;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pririlor.fragment.TestFragment;

import java.util.List;

//客观题试卷的分页适配器，一题一页
public class MyAdapter extends FragmentPagerAdapter {

	private List<TestFragment> list;

	public MyAdapter(FragmentManager fm, List<TestFragment> list) {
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
