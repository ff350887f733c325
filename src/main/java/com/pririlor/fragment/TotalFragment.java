/*
 * Fetches and shows a course's overall grade and opens the graded-task list on a button tap.
 * initData() reads courseId from the arguments and sends it with the stored credentials and type;
 * the reply reaches mHandler (what 1002), and parseJson() writes result into the text view.
 * courseId is kept in a field so onClick() can forward it.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.activities.TaskGradeListActivity;
import com.gallalio.elication.R;
import com.gallalio.entity.BaseBean;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 成绩: 课程总评分, 按钮打开已批阅任务的成绩列表
 */
public class TotalFragment extends BaseFragment implements Constant, View.OnClickListener {

	private TextView tv_total_grade;
	private Context mContext;
	private String courseId;
	/**
	 * 课程列表传来的类型 (进行中 "run" / 已结束 "end"), 随请求发送
	 */
	private String type;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1002) {
				parseJson((JSONObject) msg.obj);
			}
		}
	};

	/**
	 * Must be called before initData() runs, or the request sends a null type.
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_total, null);
		tv_total_grade = (TextView) view.findViewById(R.id.tv_total_grade);
		view.findViewById(R.id.bt_grade_list).setOnClickListener(this);
		mContext = getActivity();
		return view;
	}

	@Override
	public void initData() {
		courseId = getArguments().getString("courseId");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userToken", SharedPrefsUtil.getValue(mContext, "token", ""));
		map.put("loginAccount", SharedPrefsUtil.getValue(mContext, "loginAccount", ""));
		map.put("courseId", courseId);
		map.put("type", type);
		new MyInterfaceIml(mContext).requestData(mHandler, 1002, head + url_CourseTotalGrade, map);
	}

	private void parseJson(JSONObject jsonObject) {
		BaseBean bean = GsonUtil.GsonToBean(jsonObject, BaseBean.class);
		// A missing reply or a result code other than "0" leaves the grade text unchanged.
		if (bean != null && "0".equals(bean.resultCode)) {
			tv_total_grade.setText(bean.result);
		}
	}

	@Override
	public void onClick(View v) {
		// The fragment itself is the click listener, so the view id selects the action; other ids
		// are ignored.
		if (v.getId() == R.id.bt_grade_list) {
			Intent intent = new Intent(mContext, TaskGradeListActivity.class);
			intent.putExtra("courseId", courseId);
			startActivity(intent);
		}
	}
}
