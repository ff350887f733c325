/*
 * MyAdapter narrowed by type to TestSubjectFragment lists; paging works exactly as in MyAdapter.
 */
package com.gallalio.bean;

import android.support.v4.app.FragmentManager;

import com.pririlor.fragment.TestSubjectFragment;

import java.util.List;

//主观题试卷的分页适配器，一题一页
public class SubjectAdapter extends MyAdapter {

	public SubjectAdapter(FragmentManager fm, List<TestSubjectFragment> list) {
		super(fm, list);
	}
}
