/*
 * Shows one course's detail screen, with a header and five tab pages over a ViewPager. The
 * launching Intent supplies the course id, name, type and picture; the header shows the name and
 * picture at once, and every page gets the course id as an argument. getData then posts a request,
 * and its reply reaches mHandler as a JSONObject under code 1002. When the parsed resultCode is
 * "0", parseJson replaces the header title and image with the server's values. initView must run
 * before initViewPager and before the header is filled, since both use the views it looks up.
 */
package com.gallalio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.CourseDeatilEntity;
import com.gallalio.indictor.TabPageIndicator;
import com.pririlor.fragment.AnpaiFragment;
import com.pririlor.fragment.JianjieFragment;
import com.pririlor.fragment.MuluFragment;
import com.pririlor.fragment.TaskFragment;
import com.pririlor.fragment.TotalFragment;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.ImageloaderUtils;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示 简介 目录 任务 安排 成绩
 */
public class CourseDetailsActivity extends FragmentActivity implements
		View.OnClickListener, Constant {
	private ImageView iv_back_cou_dt;
	private List<Fragment> fragmentsList;
	private TabPageIndicator indicator;
	private ViewPager vp;
	private MyAdapter adapter;
	/**
	 * Tab labels are read by position in getPageTitle, so their order must match the order
	 * fragments are added to fragmentsList; the five labels cover exactly the five pages.
	 */
	private String[] title = new String[] { "简介", "目录", "任务", "安排", "成绩" };
	private View view;
	private RelativeLayout rl_title;
	private String courseId, pic;
	private String courseName;
	private TextView tv_title;
	private ImageView iv_course;
	public String coursewareDesc;
	private Context mContext;
	int line_width;
	private String type;

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and parseJson may update views directly.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1002:
				// 解析json
				JSONObject jsonObject = (JSONObject) msg.obj;
				// Only the code 1002 that getData passes to requestData is handled; messages with
				// any other code are ignored.
				parseJson(jsonObject);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_course_details);
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		courseId = intent.getStringExtra(Normally.COURSEID);
		courseName = intent.getStringExtra(Normally.COURSENAME);
		type = intent.getStringExtra(Normally.TYPE);
		pic = intent.getStringExtra("pic");
		initView();
		initViewPager();
		// The header first shows the Intent's name and picture; init_course_view overwrites both
		// once the server replies with resultCode "0".
		tv_title.setText(courseName);
		ImageloaderUtils.showImgaeWithPh(pic, iv_course,R.drawable.image_course01);
		getData();
		setClick();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Missing preferences fall back to "", so both keys are always sent, possibly with empty
		// values.
		String userToken = SharedPrefsUtil.getValue(mContext, "token", "");
		String loginAccount = SharedPrefsUtil.getValue(mContext,
				"loginAccount", "");
		map.put("userToken", userToken);
		map.put("loginAccount", loginAccount);
		map.put("courseId", courseId);
		MyInterfaceIml mii = new MyInterfaceIml(mContext);
		mii.requestData(mHandler, 1002,
				"https://m.coursecloud.example/service/student/course/getCourseDetail/0 ",
				map);
	}

	private void parseJson(JSONObject jsonObject) {

		CourseDeatilEntity mCourseDeatilEntity = GsonUtil.GsonToBean(
				jsonObject, CourseDeatilEntity.class);

		// Any other resultCode leaves the header showing the Intent's values.
		if (mCourseDeatilEntity.resultCode.equals("0")) {
			CourseDeatilEntity.Result result = mCourseDeatilEntity.result;
			init_course_view(result);
		}
	}

	/**
	 * 设置返回按钮点击
	 */
	private void setClick() {
		iv_back_cou_dt.setOnClickListener(this);
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back_cou_dt = (ImageView) findViewById(R.id.iv_cou_dt);
		view = findViewById(R.id.view);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		vp = (ViewPager) findViewById(R.id.vp_task);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		iv_course = (ImageView) findViewById(R.id.iv_course);
	}

	private void init_course_view(CourseDeatilEntity.Result mResult) {
		tv_title.setText(mResult.courseName);
		ImageloaderUtils.showImgaeWithPh(mResult.pic1, iv_course, R.drawable.image_course01);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_cou_dt:
			CourseDetailsActivity.this.finish();
			break;
		}
	}

	private void initViewPager() {
		try {

			fragmentsList = new ArrayList<Fragment>();
			Fragment jianjie = new JianjieFragment();
			Fragment mulu = new MuluFragment();
			Fragment task = new TaskFragment();
			Fragment anpai = new AnpaiFragment();
			Fragment total = new TotalFragment();
			// The same Bundle instance is given to all five fragments, so each reads the same
			// courseId.
			Bundle bundle = new Bundle();
			bundle.putString("courseId", courseId);
			jianjie.setArguments(bundle);
			mulu.setArguments(bundle);
			task.setArguments(bundle);
			anpai.setArguments(bundle);
			total.setArguments(bundle);
			((TotalFragment) total).setType(type);
			fragmentsList.add(jianjie);
			fragmentsList.add(mulu);
			fragmentsList.add(task);
			fragmentsList.add(anpai);
			fragmentsList.add(total);
			// The support FragmentManager is used because the pager adapter and the fragments come
			// from the support library.
			adapter = new MyAdapter(getSupportFragmentManager());
			vp.setAdapter(adapter);
			indicator.setViewPager(vp);
			indicator.setSmoothScrollingEnabled(false);

			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Serves pages straight from fragmentsList: the count is the list size, and getItem returns
	 * the prebuilt fragment at that index.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position) {

			return title[position];

		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		/**
		 * Overridden without calling super, so pages that leave the offscreen range stay attached
		 * instead of being detached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

	}

	/**
	 * Stores the text in the public coursewareDesc field, where other code holding this activity
	 * can read it.
	 */
	public void save(String desc) {
		coursewareDesc = desc;
	}

}
