/*
 * Shows a student's graded tasks for one course. onCreate reads the course id from the launching
 * Intent, attaches an empty adapter to the list, and calls getData, which posts a request through
 * MyInterfaceIml with mHandler as the reply target. The handler passes the JSON from message 1002
 * to parseJson. parseJson either appends the server's task entries to the shared list and
 * refreshes the adapter, or hides the list and shows the reminder image. MyAdapter draws every row
 * straight from that list, which changes only inside parseJson, followed by notifyDataSetChanged.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.Result_Task_List;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskGradeListActivity extends Activity implements View.OnClickListener, Constant {

	private ImageView iv_back;
	private TextView tv_title;
	private ListView listView;
	/**
	 * Reminder image shown in place of listView whenever there is nothing to show: an empty task
	 * list, a non-zero result code or a reply that maps to null.
	 */
	private ImageView iv_remind_re;
	private MyAdapter adapter;
	private String courseId; //课程id

	/**
	 * Backing data for MyAdapter; parseJson appends to it, and getCount, getItem and getView all
	 * read this same list.
	 */
	private List<Result_Task_List.TaskInfoList> list = new ArrayList<Result_Task_List.TaskInfoList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_task_grade_list);
		AppManager.getAppManager().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title=(TextView)findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listView);
		iv_remind_re = (ImageView) findViewById(R.id.iv_remind_re);
		
		// Null when the caller did not supply courseId; it is then put into the request map as is.
		courseId=getIntent().getStringExtra("courseId");
		//设置适配器，初始化
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		iv_back.setOnClickListener(this);

		//加载网络数据
		getData();
	}

	//加载服务端数据
	private void getData() {

		// Token and login account come from shared preferences and default to empty strings when
		// nothing is stored.
		Map<String,Object> map_request=new HashMap<String, Object>();
		String value_token = SharedPrefsUtil.getValue(TaskGradeListActivity.this,"token","");
		String value_loginAccount = SharedPrefsUtil.getValue(TaskGradeListActivity.this,"loginAccount","");
		map_request.put("userToken",value_token);
		map_request.put("loginAccount",value_loginAccount);
		map_request.put("courseId", courseId);
		map_request.put("taskStatus","03");

		// The paging block asks for page 1 with a size of 1000, so one request covers at most 1000
		// tasks and no later page is ever requested.
		Map<String, Object> map_page=new HashMap<String, Object>();
		map_page.put("pageIndex","1");
		map_page.put("pageSize","1000");
		map_request.put("page", map_page);

		// The reply arrives asynchronously on mHandler as message what 1002; getData returns
		// before any data is loaded.
		new MyInterfaceIml(TaskGradeListActivity.this).requestData(mHandler,1002, "https://m.learning-service.example/service/student/task/getExamTaskListInfo/0",
				map_request);

	}


	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views directly; only what 1002 is handled and any other code is ignored.
	 */
	Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 1002:
					//我的任务
					JSONObject jsonObject = (JSONObject) msg.obj;
					parseJson(jsonObject);
					break;
			}
		};
	};


	//解析服务器
	private void parseJson(JSONObject jsonObject) {

		Log.d("tag", "我的任务--" +jsonObject.toString());

		// GsonToBean maps the reply onto Result_Task_List; a null result is handled the same way
		// as a failed or empty response below.
		Result_Task_List result_task_list = GsonUtil.GsonToBean(jsonObject, Result_Task_List.class);

		if(result_task_list!=null){
			// Only resultCode "0" with a non-empty task list shows rows; every other outcome hides
			// listView and shows iv_remind_re.
			if(result_task_list.getResultCode().equals("0")){
				if(result_task_list.getResult().getTaskInfoList()!=null&&result_task_list.getResult().getTaskInfoList().size()>0){
					listView.setVisibility(View.VISIBLE);
					iv_remind_re.setVisibility(View.GONE);
					// addAll appends rather than replaces, so rows from each handled reply
					// accumulate in the list.
					list.addAll(result_task_list.getResult().getTaskInfoList());
					adapter.notifyDataSetChanged();
				}else{
					listView.setVisibility(View.GONE);
					iv_remind_re.setVisibility(View.VISIBLE);
				}
			}else{
				listView.setVisibility(View.GONE);
				iv_remind_re.setVisibility(View.VISIBLE);
			}
		}else{
			listView.setVisibility(View.GONE);
			iv_remind_re.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
		}
	}
	/**
	 * Caches a row's child views on the row's tag so that a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder{
		private TextView tv_taskName;
		private TextView tv_type;
		private TextView tv_total;
		private TextView tv_endTime;
		private TextView tv_grade_describe;
		private TextView tv_grade;
		private RelativeLayout rl_quanju;
	}
	private class MyAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Only a fresh row is inflated and gets a new holder; a recycled convertView already
			// carries its holder as the tag.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(TaskGradeListActivity.this, R.layout.task_grade_list_item, null);
				viewHolder.tv_taskName = (TextView) convertView.findViewById(R.id.tv_courseName);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
				viewHolder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
				viewHolder.tv_grade_describe = (TextView) convertView.findViewById(R.id.tv_grade_describe);
				viewHolder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
				viewHolder.rl_quanju = (RelativeLayout) convertView.findViewById(R.id.rl_quanju);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rows with an examType show the exam end time with a label. Other rows show the plain
			// end time. Without one the row shows none.
			viewHolder.tv_endTime.setText("");
			if(!TextUtils.isEmpty(list.get(position).getExamType())){
				if(!TextUtils.isEmpty(list.get(position).getExamEndTime())){
					viewHolder.tv_endTime.setText("结束时间: "+list.get(position).getExamEndTime());
				}
			}else{
				if(!TextUtils.isEmpty(list.get(position).getEndTime())){
					viewHolder.tv_endTime.setText(list.get(position).getEndTime());
				}
			}

			viewHolder.tv_total.setText(list.get(position).getTextPaperNum()+"道题目");

			//名称过长时截断
			viewHolder.tv_taskName.setText("");
			if(list.get(position).getTaskName()!=null){
				// Names of up to 17 characters show whole; longer ones are cut to the first 15
				// characters plus "...", so a 20-character name shows 15 characters followed by
				// "...".
				if(list.get(position).getTaskName().length()<=17){
					viewHolder.tv_taskName.setText(""+list.get(position).getTaskName());
				}else{
					viewHolder.tv_taskName.setText(list.get(position).getTaskName().substring(0, 15)+"...");
				}
			}

			if(list.get(position).getTaskTypeName()==null){
				viewHolder.tv_type.setText("");
			}else{
				viewHolder.tv_type.setText(list.get(position).getTaskTypeName());
			}

			// A null or empty grade displays as "0".
			if(!TextUtils.isEmpty(list.get(position).getGrades())){
				viewHolder.tv_grade.setText(list.get(position).getGrades());
			}else{
				viewHolder.tv_grade.setText("0");
			}

			// The listener is set again on every bind so that a recycled row opens the task at its
			// current position, not the one it was first created for.
			viewHolder.rl_quanju.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type id 10130001 opens LookCommonActivity and 10130002 opens
					// SubjectTestActivity with flag "end"; both pass taskId as a string plus
					// examType. A null or any other type id makes the tap do nothing.
					if(list.get(position).getTaskTypeId() != null && list.get(position).getTaskTypeId().equals("10130001")){
						Intent intent_quanju = new Intent(TaskGradeListActivity.this,LookCommonActivity.class);
						intent_quanju.putExtra("taskId", ""+list.get(position).getTaskId());
						intent_quanju.putExtra("examType", list.get(position).getExamType());
						startActivity(intent_quanju);
					}else if(list.get(position).getTaskTypeId() != null &&list.get(position).getTaskTypeId().equals("10130002")){
						Intent intent_shuguan = new Intent(TaskGradeListActivity.this,SubjectTestActivity.class);
						intent_shuguan.putExtra("flag", "end");
						intent_shuguan.putExtra("examType", list.get(position).getExamType());
						intent_shuguan.putExtra("taskId", ""+list.get(position).getTaskId());
						startActivity(intent_shuguan);
					}
				}
			});

			return convertView;
		}
	}

}
