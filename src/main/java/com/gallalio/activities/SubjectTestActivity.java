/*
 * Runs a subjective-answer task. onCreate reads taskId, flag and examType; initData then requests
 * the task detail through MyInterfaceIml, whose reply comes back on uiHandler as message 8001.
 * parseJson builds one TestSubjectFragment per question into a ViewPager. It uses the unanswered
 * question list when flag is "noSend" and the submitted-answer list otherwise, and for exams it
 * also starts a countdown from the server's remaining time. The send button gathers answers from
 * the fragments into listBean, and requestSend posts them as JSON, taking question IDs from list
 * by the same page index.
 */
package com.gallalio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.bean.SubjectAdapter;
import com.gallalio.elication.R;
import com.gallalio.entity.RequestBean;
import com.gallalio.entity.SubjectList;
import com.gallalio.entity.SubjectList.Result.QuestionDetailList;
import com.gallalio.entity.SubjectList.Result.SubjectiveQuestionDetailVOList;
import com.pririlor.fragment.TestSubjectFragment;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//答卷开始页面
public class SubjectTestActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView iv_back,iv_remind_re;
	private TextView tv_title,tv_send,tv_timer;
	private String taskId,textPaperId,flag,examType;
	private ViewPager viewPager;
	private TestSubjectFragment fragment;
	/**
	 * Alias of this, used as the Context for preferences and for MyInterfaceIml.
	 */
	public SubjectTestActivity context = this;
	/**
	 * Question entries in page order. Filled only in "noSend" mode, and indexed in step with
	 * fragments when sending.
	 */
	public List<QuestionDetailList> list = new ArrayList<QuestionDetailList>();
	private SubjectList data;
	private List<TestSubjectFragment> fragments = new ArrayList<TestSubjectFragment>();
	private SubjectAdapter adapter;
	// 用于接收从分fragment传递过来的数据
	public List<RequestBean> listBean = new ArrayList<RequestBean>();
	private ProgressDialog pb;
	private String sendResult;
	private TimeCount timer;
	private long remainTime;
	private long hour=0,minute=0,second=0,time=0;

	// 按返回键时关闭加载等待框
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-down of Back dismisses, because setCancelable(false) otherwise keeps
			// Back from closing the dialog. Returning false leaves the event unconsumed.
			if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
				pb.dismiss();
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subject);
		AppManager.getAppManager().addActivity(this); 
		Intent intent=this.getIntent();
		taskId=intent.getStringExtra("taskId");
		flag=intent.getStringExtra("flag");
		examType=intent.getStringExtra("examType");
		initView();
		setClick();
		// The timer view is shown only for an unsubmitted task that has an examType. Submitted
		// tasks and homework hide it.
		if("noSend".equals(flag)){
			if(!TextUtils.isEmpty(examType)){//考试
				tv_timer.setVisibility(View.VISIBLE);
			}else{//作业
				tv_timer.setVisibility(View.GONE);
			}
		}else{
			tv_timer.setVisibility(View.GONE);
		}
		hour=Long.parseLong("0");
		minute=Long.parseLong("30");
		second=Long.parseLong("0");
		// 0*3600 + 30*60 + 0 = 1800 seconds; the next line turns that into 1,800,000 ms.
		time = hour* 3600+minute*60+second;
		time=time*1000;
		// pb must be created here before its key listener can be set on it.
		createProgressBar();
		pb.setOnKeyListener(onKeyListener);//加载等待框
		initData();
	}

	private void createProgressBar() {
		pb=new ProgressDialog(this);
		pb.setMessage("正在加载，请稍候...");
		pb.setCancelable(false);
		pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);//请求服务器过程中圆形进度条；
		pb.setIndeterminate(false);
	}

	private void initData() {
		Map<String, Object> map=new HashMap<String,Object>();
		// Missing preferences fall back to empty strings and are sent as they are.
		String token = SharedPrefsUtil.getValue(context,"token", "");
		map.put("loginAccount", SharedPrefsUtil.getValue(context,"loginAccount","" ));
		map.put("userToken", token);
		map.put("taskId", taskId);
		String url;
		// "noSend" fetches the task still to be answered; any other flag fetches the submitted
		// answers.
		if(flag.equals("noSend")){ //未提交进入作业
			url="https://m.learnhub.example/service/student/task/getSubjectiveTaskDetail/0";
		}else{ //已提交查看作业
			url="https://m.learnhub.example/service/student/task/querySubjectiveTask/0";
		}
		MyInterfaceIml myInterfaceIml=new MyInterfaceIml(context);
		// The reply arrives on uiHandler with what 8001, the only code handleMessage acts on.
		myInterfaceIml.requestData(uiHandler, 8001, url, map);
	}
	
	//获取数据解析json
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==8001){
				JSONObject json=(JSONObject)msg.obj;
				parseJson(json);
			}
		};
	};
	
	private void parseJson(JSONObject jsonObj) {
		System.out.println("subjectList" + jsonObj.toString());
		// If GsonToBean yields null, everything below is skipped and the screen stays empty.
		data = GsonUtil.GsonToBean(jsonObj, SubjectList.class);
		try {
			if (data != null) {
				if (data.resultCode.equals("0")) {
					tv_title.setText(data.result.paperName);//跟新数据
					if(flag.equals("noSend")){//未提交
						if(data.result.questionVOList != null&& data.result.questionVOList.size() > 0){
							list.addAll(data.result.questionVOList);
							textPaperId=data.result.textPaperId;
							int size=data.result.questionNum;
							for(int i=0; i<data.result.questionVOList.size(); i++){
								// list and questionVOList share the same order here, so page i
								// holds question i. The send loop relies on this alignment.
								QuestionDetailList  bean=list.get(i);
								fragment = new TestSubjectFragment();
								fragment.setData(bean);
								fragment.setRes(data.result);
								fragment.setFlag(flag,examType);
								fragments.add(fragment);
							}
							// With a single page onPageSelected never fires for it, so the send
							// button is shown directly.
							if(fragments.size()==1){
								tv_send.setVisibility(View.VISIBLE);
							}
						}
						if(data.result.questionVOList.size()==0){
							iv_remind_re.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.GONE);
						}else{
							iv_remind_re.setVisibility(View.GONE);
							viewPager.setVisibility(View.VISIBLE);
						}
						if(!TextUtils.isEmpty(examType)){//考试类型
							// remainTime is taken as milliseconds, since CountDownTimer counts in
							// ms. For example, "90000" runs a countdown that starts near 00:01:30
							// and ticks every second.
							remainTime=Long.parseLong(data.result.remainTime);
							timer=new TimeCount(remainTime,1000);
							timer.start();
						}
						
					}else{//已提交
						if(data.result.subjectiveQuestionDetailVOList != null
								&& data.result.subjectiveQuestionDetailVOList.size() > 0){
							int size=data.result.subjectiveQuestionDetailVOList.size();
							for(int i=0; i<size; i++){
								SubjectiveQuestionDetailVOList bean=data.result.subjectiveQuestionDetailVOList.get(i);
								fragment = new TestSubjectFragment();
								fragment.setDataDetial(bean);
								fragment.setRes(data.result);
								fragment.setFlag(flag,examType);
								fragments.add(fragment);
							}
							// Submitted answers are only viewed, so the send button stays hidden
							// in this mode.
							tv_send.setVisibility(View.GONE);
						}
						if(data.result.subjectiveQuestionDetailVOList.size()==0){
							iv_remind_re.setVisibility(View.VISIBLE);
							viewPager.setVisibility(View.GONE);
						}else{
							iv_remind_re.setVisibility(View.GONE);
							viewPager.setVisibility(View.VISIBLE);
						}
					}
					// Built in both modes once the fragment list is complete. An empty list gives
					// an empty pager hidden behind the reminder image.
					adapter = new SubjectAdapter(getSupportFragmentManager(),fragments);//创建适配器
					viewPager.setAdapter(adapter);
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int position) {//选择分页
							// Compares the pager's current item with the last index. On the last
							// page the button shows only in "noSend" mode; on every other page it
							// is hidden.
							if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() -1){
								if(flag.equals("noSend")){
									tv_send.setVisibility(View.VISIBLE);
								}else {
									tv_send.setVisibility(View.GONE);
								}
							}else {
								tv_send.setVisibility(View.GONE);
							}
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {}
						@Override
						public void onPageScrollStateChanged(int arg0) {}
					});
				}else if("-88".equals(data.resultCode)){
					if(!TextUtils.isEmpty(data.resultMsg)){
						showDialog(data.resultMsg);
					}
					Toast.makeText(SubjectTestActivity.this, data.resultMsg, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// Any exception while building the pages, such as a missing field, falls back to the
			// reminder image instead of the pager.
			e.printStackTrace();
			iv_remind_re.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置点击事件
	 */
	private void setClick() {
		tv_send.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_subject_back);
		tv_title = (TextView) findViewById(R.id.tv_subject_name);
		viewPager = (ViewPager) findViewById(R.id.vp_subject);
		tv_send = (TextView) findViewById(R.id.tv_subject_send);
		iv_remind_re=(ImageView)findViewById(R.id.iv_remind_re);
		tv_timer=(TextView)findViewById(R.id.tv_test_activity_time);
	}

	/**
	 * 点击事件的监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_subject_back:
			this.finish();
			break;

		case R.id.tv_subject_send:
			listBean.clear();
			int i = 0;
			for (TestSubjectFragment test : fragments) {
				// A fragment counts as answered only when requestBean.answer is non-null. Its IDs
				// come from list at the same index i, and its answer is refreshed from
				// getContentStr(). i advances for unanswered pages too, to keep the alignment.
				if (test.requestBean.answer != null) {
					test.requestBean.questionId = list.get(i).questionId;//问题ID
					test.requestBean.serialNumber = list.get(i).serialNumber;//序列号
					test.requestBean.answer = test.getContentStr();//取得答案
					listBean.add(test.requestBean);
				}
				i++;
			}
			// Any unanswered fragment leaves listBean shorter than list, for example 4 of 5, and
			// blocks submission with a warning.
			if(listBean.size()<list.size()){//答题未都答完的情况
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您还有未完成的试题，请做完后再提交");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else{//都答完的情况
				// The spinner is shown before the request starts and is dismissed in both
				// callbacks.
				pb.show();
				requestSend();
			}
			break;
		}
	}

	private void requestSend() {
		Gson gson = new Gson();
		// Serialised with Gson, then reparsed as a JSONArray so it nests in the body as an array
		// rather than a quoted string.
		String listJson = gson.toJson(listBean);
		try {
			HttpUtils httpUtils = new HttpUtils();// 创建httpUtils对象
			// Cached responses for this request expire after 10,000 ms.
			httpUtils.configCurrentHttpCacheExpiry(10*1000);// 设置请求数据缓存过期时间
			JSONObject json = new JSONObject();
			String token = SharedPrefsUtil.getValue(context,"token", "");
			json.put("loginAccount", SharedPrefsUtil.getValue(context,"loginAccount","" ));// 登陆账号
			json.put("userToken", token);
			json.put("taskId", taskId);  //任务ID
			json.put("textPaperId", textPaperId);	//试卷Id
			json.put("questionDetailList", new JSONArray(listJson));  //问题列表
			RequestParams requestParams = new RequestParams();// 创建请求参数对象requestParams

			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			requestParams.setBodyEntity(entity);
			requestParams.addHeader("Content-Type", "application/json");

			// post请求，参数依次为请求方式、请求地址、请求参数、回调
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://m.learnhub.example/service/student/task/submitSubjectiveTextPaper/0", requestParams,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(pb!=null){
						pb.dismiss();
					}
					Toast.makeText(SubjectTestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if(pb!=null){
						pb.dismiss();
					}
					sendResult = response.result;
					try {
						// 将返回的json字符串转化为json对象
						JSONObject jsonRoot = new JSONObject(response.result);
						// 判断resultCode键值是否为空
						if (!jsonRoot.isNull("resultCode")) {
							String resultCode = jsonRoot.getString("resultCode");
							// On "0", three string events are posted on the default EventBus
							// before the screen closes.
							if (resultCode.equals("0")) {
								EventBus.getDefault().post("home");
								EventBus.getDefault().post("nosend");//未提交
								EventBus.getDefault().post("noread");//未读
								SubjectTestActivity.this.finish();
							}else{
								// "-88" shows the server message in the closing dialog, and an
								// empty message shows nothing. Other codes toast a failure. A
								// missing resultCode shows nothing at all.
								if("-88".equals(resultCode)){
									if(!TextUtils.isEmpty(jsonRoot.getString("resultMsg"))){
										showDialog(jsonRoot.getString("resultMsg"));
									}
								}else{
									Toast.makeText(SubjectTestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops onTick from updating tv_timer after the activity is gone. timer stays null for
		// non-exam and submitted tasks.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The OK button finishes the activity, so confirming this dialog always ends the test screen.
	 */
	public void showDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SubjectTestActivity.this.finish();
			}
		});
		builder.create().show();
	}

	
	/** 倒计时计时器 */
	class TimeCount extends CountDownTimer {
		private String myhour1 = "";
		private String myminute1 = "";
		private String mysecond1 = "";
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * 计时完毕
		 */
		@Override
		public void onFinish() {
			// Only shows zeros at expiry; no submission or navigation follows.
			tv_timer.setText("00:00:00");
			tv_timer.setClickable(false);
			
		}

		/**
		 * 计时过程
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 这里处理一下00:00:00的形式
			tv_timer.setClickable(false);
			long hour1, minute1, second1;
			// Example: 3,725,000 ms gives m = 3725, hour1 = 1, local = 125, minute1 = 2 and
			// second1 = 5, shown as 01:02:05. Each part below 10 gets a leading zero.
			long m = millisUntilFinished / 1000;
			hour1 = m / 3600;// 计算差多少小时
			if(hour1<10){
				myhour1 = "0" + hour1;
			}else{
				myhour1 = hour1 + "";
			}
			
			long local = m - hour1 * 3600;
			minute1 = local / 60;
			if(minute1<10){
				myminute1 = "0" + minute1 ;
			}else{
				myminute1 = minute1 + "";
			}
			
			second1 =local - minute1 *60;
			if(second1<10){
				mysecond1 = "0" + second1;
			}else{
				mysecond1 = second1+"";
			}
			
			tv_timer.setText(myhour1 + ":" + myminute1+":"+mysecond1);
		}
	}
	
}
