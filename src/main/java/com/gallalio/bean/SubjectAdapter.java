package com.gallalio.bean;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pririlor.fragment.TestSubjectFragment;

import java.util.List;

//主观题试卷的分页适配器，一题一页
public class SubjectAdapter extends FragmentPagerAdapter {

	private List<TestSubjectFragment> list;

	public SubjectAdapter(FragmentManager fm, List<TestSubjectFragment> list) {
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
