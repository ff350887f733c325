/*
 * Pages through one courseware. The intent carries the course name for the title and a serialized
 * CourseKe.HashMapList, and one LookCoursewareFragment is built per page and shown in a ViewPager.
 */
package com.gallalio.elication;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallalio.bean.MyAdapter;
import com.gallalio.entity.CourseKe;
import com.pririlor.fragment.LookCoursewareFragment;
import com.pririlor.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 课件详情: 课件的每一页一个 LookCoursewareFragment
 */
public class CourseWareDetailActivity extends FragmentActivity implements View.OnClickListener {

	private List<LookCoursewareFragment> fragments = new ArrayList<LookCoursewareFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_ware_detail);
		AppManager.getAppManager().addActivity(this);
		((TextView) findViewById(R.id.tv_courseware_title)).setText(getIntent().getStringExtra("courseName"));
		findViewById(R.id.iv_courseware_back).setOnClickListener(this);
		// The extra must be the Serializable HashMapList stored under "course"; its pageCount sets
		// how many pages appear, so a count of 0 gives an empty pager.
		CourseKe.HashMapList course = (CourseKe.HashMapList) getIntent().getSerializableExtra("course");
		//页码从1开始
		for (int i = 1; i <= course.getPageCount(); i++) {
			LookCoursewareFragment fragment = new LookCoursewareFragment();
			// Each fragment gets its page number, the total and the courseware pid; with pageCount
			// 3 the pages are 1 of 3, 2 of 3 and 3 of 3, all for one pid.
			fragment.setData(i, course.getPageCount(), course.getPid());
			fragments.add(fragment);
		}
		ViewPager vp = (ViewPager) findViewById(R.id.vp_courseware);
		vp.setAdapter(new MyAdapter(getSupportFragmentManager(), fragments));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_courseware_back) {
			finish();
		}
	}
}
