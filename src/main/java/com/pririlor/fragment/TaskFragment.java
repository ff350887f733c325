/*
 * Lists a course's assignments and exams and routes a tap to a screen chosen by task status and
 * type. initData() installs the adapter and click handling and calls getData(), whose reply
 * arrives at mHandler (what 1002) and replaces list in parseJson(). The fragment is registered
 * with EventBus for its whole lifetime, so a "nosend" or "noread" string event triggers a fresh
 * request.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.activities.LookCommonActivity;
import com.gallalio.activities.NoReadActivity;
import com.gallalio.activities.SubjectTestActivity;
import com.gallalio.activities.TestActivity;
import com.gallalio.elication.R;
import com.gallalio.entity.Result_Task_List;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 任务: 课程的作业和考试, 点击按任务状态打开答题、待批阅或成绩界面
 */
public class TaskFragment extends BaseFragment implements Constant {

	private ListView lv_task;
	private Context mContext;
	private List<Result_Task_List.TaskInfoList> list = new ArrayList<Result_Task_List.TaskInfoList>();
	private MyAdapter adapter;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1002) {
				parseJson((JSONObject) msg.obj);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration spans onCreate to onDestroy, a longer span than the view's.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 答题界面提交后发出 "nosend" / "noread", 重新加载任务列表
	 */
	public void onEventMainThread(String event) {
		if ("nosend".equals(event) || "noread".equals(event)) {
			getData();
		}
	}

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_task, null);
		lv_task = (ListView) view.findViewById(R.id.lv_task);
		mContext = getActivity();
		return view;
	}

	@Override
	public void initData() {
		adapter = new MyAdapter();
		lv_task.setAdapter(adapter);
		lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A task type id equal to this constant picks the TestActivity /
				// LookCommonActivity pair; any other id, null included, picks SubjectTestActivity.
				Result_Task_List.TaskInfoList task = list.get(position);
				boolean objective = "10130001".equals(task.getTaskTypeId());
				Intent intent = new Intent();
				// The task id is concatenated with "" so it always travels as a String extra.
				intent.putExtra(Normally.TASKID, "" + task.getTaskId());
				intent.putExtra(Normally.EXAMTYPE, task.getExamType());
				// Status routing: "01" opens an answering screen with flag "nosend" or "noSend"
				// depending on the type, "02" opens NoReadActivity with no flag, and every other
				// status, null included, opens the review screen with flag "end".
				if ("01".equals(task.getTaskStatus())) {//未提交
					intent.setClass(mContext, objective ? TestActivity.class : SubjectTestActivity.class);
					intent.putExtra("flag", objective ? "nosend" : "noSend");
				} else if ("02".equals(task.getTaskStatus())) {//已提交未批阅
					intent.setClass(mContext, NoReadActivity.class);
				} else {//已批阅
					intent.setClass(mContext, objective ? LookCommonActivity.class : SubjectTestActivity.class);
					intent.putExtra("flag", "end");
				}
				startActivity(intent);
			}
		});
		getData();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userToken", SharedPrefsUtil.getValue(mContext, "token", ""));
		map.put("loginAccount", SharedPrefsUtil.getValue(mContext, "loginAccount", ""));
		map.put("courseId", getArguments().getString("courseId"));
		new MyInterfaceIml(mContext).requestData(mHandler, 1002, head + TaskListInfo, map);
	}

	private void parseJson(JSONObject jsonObject) {
		Result_Task_List taskList = GsonUtil.GsonToBean(jsonObject, Result_Task_List.class);
		// Each link of the reply chain is checked for null; a failed reply or one without a task
		// list leaves the current rows on screen.
		if (taskList != null && "0".equals(taskList.getResultCode()) && taskList.getResult() != null
				&& taskList.getResult().getTaskInfoList() != null) {
			// Clearing first makes a reload triggered by an event replace the rows rather than
			// append to them.
			list.clear();
			list.addAll(taskList.getResult().getTaskInfoList());
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.task_item, null);
			}
			// All three texts are set on every call because rows are recycled; the end-time column
			// uses endTime when getExamType() is null or empty, and examEndTime otherwise.
			Result_Task_List.TaskInfoList task = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_task_name)).setText(task.getTaskName());
			((TextView) convertView.findViewById(R.id.tv_task_type)).setText(task.getTaskTypeName());
			//考试显示考试结束时间
			((TextView) convertView.findViewById(R.id.tv_task_end_time)).setText(
					TextUtils.isEmpty(task.getExamType()) ? task.getEndTime() : task.getExamEndTime());
			return convertView;
		}
	}
}
