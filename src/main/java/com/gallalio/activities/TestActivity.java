/*
 * Runs a test or exercise as pages of question fragments. onCreate reads textPaperId, taskId, flag
 * and examType from the Intent, and fillData fires requestData, whose reply reaches handler as
 * message 100. parseJson builds one TestFragment per returned question, installs them in the
 * ViewPager and, when examType is set, starts a TimeCount countdown from the server's remaining
 * time. Tapping send collects each fragment's requestBean into listBean, and requestSend posts
 * them only when no answer contains "--". A "0" result goes through handler message 200 to
 * parseJsonSend, which opens SelectActivity with the raw reply and closes this screen.
 */
package com.gallalio.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.bean.MyAdapter;
import com.gallalio.elication.R;
import com.gallalio.entity.RequestBean;
import com.gallalio.entity.TestBean;
import com.pririlor.fragment.TestFragment;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends FragmentActivity implements View.OnClickListener, Constant {

	private ImageView iv_test_back;

	private ViewPager vp_test;
	private TestFragment fragment;   //单题fragment
	private TextView tv_test_name;
	private TextView tv_test_send;
	private TextView tv_test_num;
	private ImageView iv_remind_re;

	/**
	 * Pages shown by the ViewPager; filled once in parseJson and read again by the submit loop to
	 * gather each fragment's requestBean.
	 */
	private List<TestFragment> list = new ArrayList<TestFragment>();
	private MyAdapter adapter;
	private TestBean testBean;
	private String textPaperId;
	/**
	 * Rebuilt from the fragments on every send tap and serialized by Gson as questionDetailList in
	 * requestSend.
	 */
	public  List<RequestBean>  listBean = new ArrayList<RequestBean>();
	private String jsonResult;  //服务器的数据
	private String sendResult;  //上传后服务器返回的数据
	private int questionNum;   //传到服务端的参数  本次要考多少题
	private int questionId;    //用户作答的题目id
	private int serialNumber;  //用户作答的题目序号
	private String answer;     //用户的所有的答案的集合
	private String taskId;
	private String flag;
	private String examType;
	private Context mContext;
	private TextView tv_timer;

	private long hour = 0;
	private long minute = 0;
	private long second  = 0;
	private long time = 0;
	/**
	 * Milliseconds parsed from the server's remainTime; the countdown starts from this value.
	 */
	private long remainTime;
	private List<TestBean.QuestionVOList> questionList = new ArrayList<TestBean.QuestionVOList>();
	private TimeCount timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		textPaperId = getIntent().getStringExtra("textPaperId");
		taskId = getIntent().getStringExtra("taskId");
		flag = getIntent().getStringExtra("flag");
		examType = getIntent().getStringExtra("examType");
		tv_test_name = (TextView) findViewById(R.id.tv_test_name);
		tv_test_send = (TextView) findViewById(R.id.tv_test_send);
		iv_test_back = (ImageView) findViewById(R.id.iv_test_back);
		tv_test_num = (TextView) findViewById(R.id.tv_test_num);
		tv_timer = (TextView) findViewById(R.id.tv_test_activity_time);

		vp_test = (ViewPager) findViewById(R.id.vp_test);
		iv_remind_re = (ImageView) findViewById(R.id.iv_remind_re);

		iv_test_back.setOnClickListener(this);
		tv_test_send.setOnClickListener(this);
		// The timer text is visible only when examType is non-empty, the same condition under
		// which parseJson starts the countdown.
		if(!TextUtils.isEmpty(examType)){
			tv_timer.setVisibility(View.VISIBLE);
		}else{
			tv_timer.setVisibility(View.GONE);
		}
		hour = Long.parseLong("0");
		minute = Long.parseLong("30");
		second = Long.parseLong("0");
		// With hour 0, minute 30 and second 0 this gives (0*3600 + 30*60 + 0)*1000 = 1,800,000 ms;
		// the countdown itself is built from remainTime.
		time = (hour*3600 + minute * 60 + second)*1000;

		fillData();
	}

	private void fillData() {

		requestData();

		vp_test.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The send view shows only on the last page: with 5 questions it appears at index
				// 4 and hides again on indices 0 to 3.
				if(vp_test.getCurrentItem()==vp_test.getAdapter().getCount()-1){
					tv_test_send.setVisibility(View.VISIBLE);
				}else{
					tv_test_send.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	//请求网络数据
	private void requestData() {

		Map<String,Object> map = new HashMap<String, Object>();
		String value_token = SharedPrefsUtil.getValue(mContext, "token", "");
		String value_loginAccount = SharedPrefsUtil.getValue(mContext, "loginAccount", "");
		map.put("userToken", value_token);
		map.put("loginAccount", value_loginAccount);
		// examType is sent as type even when null; a supplied textPaperId takes precedence, and
		// taskId is sent only when no paper id was given.
		map.put("type", examType);
		if(!TextUtils.isEmpty(textPaperId)){
			map.put("textPaperId", textPaperId);
		}else{
			map.put("taskId", taskId);
		}
		// The reply is delivered later to handler with what 100.
		new MyInterfaceIml(mContext).requestData(handler, 100, "https://m.learning-service.example/service/student/task/getTaskDetail/0", map);
	}

	/**
	 * Created as a field on the main thread, so both branches may update views; message 200
	 * carries no object and reads sendResult, which onSuccess stores before sending the message.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					//获取单元练习的数据(初次获取)
					JSONObject jsonObject = (JSONObject) msg.obj;
					parseJson(jsonObject);
					break;
				case 200:
					//上传后所有答案的返回结果
					parseJsonSend(sendResult);
					break;
				default:
					break;
			}
		};
	};

	private void parseJsonSend(String result) {
		// Hands the unparsed submit reply and examType to SelectActivity, then finishes, so going
		// back does not return to the answered test.
		Intent intent_select = new Intent(TestActivity.this, SelectActivity.class);
		intent_select.putExtra("sendResult", result);
		intent_select.putExtra("examType", examType);
		startActivity(intent_select);
		finish();
	}

	/**
	 * JSONObject 初次获取数据的json
	 *
	 * @param jsonObject
	 */
	protected void parseJson(JSONObject jsonObject) {
		testBean = GsonUtil.GsonToBean(jsonObject, TestBean.class);
		// Any exception in this block, including a null resultCode or a non-numeric remainTime,
		// lands in the catch, which shows the reminder image instead of the pager.
		try {
			if(testBean!=null){
				if(testBean.resultCode.equals("0")&&testBean.result!=null&&testBean.result.questionVOList!=null){
					if(!TextUtils.isEmpty(testBean.result.textPaperId)){
						// Keeps the server's paper id so the later submit sends it even when the
						// screen was opened with only a taskId.
						textPaperId = testBean.result.textPaperId;
					}
					if(!TextUtils.isEmpty(testBean.result.paperName)){
						tv_test_name.setText(""+testBean.result.paperName);
					}

					questionList = testBean.result.questionVOList;
					// 问题列表
					questionNum = testBean.result.questionVOList.size();

					// One fragment is created per question, in server order. Index i in list and
					// in questionList refers to the same question, and the submit loop depends on this.
					for(int i=0;i<questionNum;i++){
						TestBean.QuestionVOList questionVOList = questionList.get(i);
						fragment = new TestFragment();
						fragment.setData(questionVOList);
						fragment.setRes(testBean.result);
						list.add(fragment);
					}
					// remainTime is read as milliseconds and ticks once per second, so "1800000"
					// starts the display at 00:30:00.
					if(!TextUtils.isEmpty(examType)){
						remainTime = Long.parseLong(testBean.result.remainTime);
						timer = new TimeCount(remainTime, 1000);
						timer.start();
					}
					// With a single question onPageSelected never fires, so the send view is shown
					// here directly.
					if(list.size()==1){  //当只有一道题目时
						tv_test_send.setVisibility(View.VISIBLE);
					}
					if(list.size()==0){
						iv_remind_re.setVisibility(View.VISIBLE);
						vp_test.setVisibility(View.GONE);
					}else{
						iv_remind_re.setVisibility(View.GONE);
						vp_test.setVisibility(View.VISIBLE);
					}
					// The adapter is created only after the fragments exist; until then the pager
					// has no adapter.
					adapter = new MyAdapter(getSupportFragmentManager(), list);
					vp_test.setAdapter(adapter);
				}else if("-88".equals(testBean.resultCode)){
					if(!TextUtils.isEmpty(testBean.resultMsg)){
						showDialog(testBean.resultMsg);
					}
				}
			}else{
				iv_remind_re.setVisibility(View.VISIBLE);
				vp_test.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			iv_remind_re.setVisibility(View.VISIBLE);
			vp_test.setVisibility(View.GONE);
		}
	}
	/**
	 * Used for a "-88" reply both on load and on submit; pressing the button finishes the
	 * activity.
	 */
	public void showDialog(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
	//请求网络上传答案
	private void requestSend() {
		Gson gson = new Gson();
		String beanToJson = gson.toJson(listBean);
		try {
			HttpUtils httputils = new HttpUtils();
			// Sets the cache expiry of this HttpUtils instance to 10,000 ms.
			httputils.configCurrentHttpCacheExpiry(1000*10);
			JSONObject obj = new JSONObject();
			String valueToken = SharedPrefsUtil.getValue(mContext, "token", "");
			String loginAccount = SharedPrefsUtil.getValue(mContext,"loginAccount","");
			obj.put("loginAccount",loginAccount);
			obj.put("userToken", valueToken);
			obj.put("taskId", taskId);
			obj.put("textPaperId", textPaperId);
			obj.put("questionNum", questionNum);
			// The Gson output of listBean is parsed again as a JSONArray so that it nests under
			// questionDetailList as an array, not as a string.
			JSONArray jsonArray = new JSONArray(beanToJson);
			obj.put("questionDetailList", jsonArray);

			RequestParams params = new RequestParams();
			StringEntity entity = new StringEntity(obj.toString(), "UTF-8");
			params.setBodyEntity(entity);
			params.addHeader("Content-Type", "application/json");

			String url = null;

			// Flag "lianxi" posts to the practice submit endpoint and "nosend" to the paper submit
			// endpoint; any other flag leaves url null.
			if("lianxi".equals(flag)){
				url = "https://m.learning-service.example/service/student/task/submitPracticeTextPaper/0";
			}else if("nosend".equals(flag)){
				url = "https://m.learning-service.example/service/student/task/submitTextPaper/0";
			}
			httputils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("responseInfo"+responseInfo.result);
					// Stored before the handler message is sent so that parseJsonSend reads this
					// reply.
					sendResult = responseInfo.result;
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						// A missing or null resultCode does nothing; "0" continues through message
						// 200, "-88" shows the server message, and anything else shows a failure
						// toast.
						if(!obj.isNull("resultCode")){
							String resultCode = obj.getString("resultCode");
							if("0".equals(resultCode)){
								handler.sendEmptyMessage(200);
							}else if("-88".equals(resultCode)){
								if(!TextUtils.isEmpty(obj.getString("resultMsg"))){
									showDialog(obj.getString("resultMsg"));
								}
							}else{
								Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			// Failures while building the body, such as a JSONException, are only printed and
			// nothing is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_test_back:
				finish();
				break;
			case R.id.tv_test_send:
				// 每次提交前重新收集答案，避免重复累积
				listBean.clear();
				int i =0;
				boolean unanswered = false;
				for(TestFragment f : list){
					// An unanswered question gets "--" plus the id and serial number from questionList at
					// the same index, so every question still appears in the payload.
					if(f.requestBean.answer == null){
						f.requestBean.answer = "--";
						f.requestBean.questionId = questionList.get(i).questionId;
						f.requestBean.serialNumber = questionList.get(i).serialNumber;
					}
					// Any answer containing "--" blocks the submit, so both unanswered questions
					// and answers that include that marker count as incomplete.
					unanswered |= f.requestBean.answer.contains("--");
					listBean.add(f.requestBean);
					i++;
				}
				// The warning dialog only dismisses itself; listBean stays filled until the next
				// tap clears it.
				if(unanswered){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("还有未做完的题,情做完后再提交.");
					builder.setTitle("提示");
					builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					requestSend();
				}

				break;

			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so onTick stops writing to tv_timer once the activity is gone;
		// timer is null when no examType was given or loading failed before it was built.
		if (timer != null) {
			timer.cancel();
		}
	}

	class TimeCount extends CountDownTimer {
		private String myhour1 = "";
		private String myminute1 = "";
		private String mysecond1 = "";

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At zero the display is set to 00:00:00; nothing else happens when the time runs out.
			tv_timer.setText("00:00:00");
			tv_timer.setClickable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_timer.setClickable(false);
			// Example: 3,725,000 ms gives seconds = 3725, hh = 1, then 125 s remain, mm = 2 and ss = 5,
			// which displays "01:02:05". Hours above 99 print with more digits.
			long seconds =  millisUntilFinished/1000;
			long hh = seconds/3600;
			if(hh<10){
				myhour1 = "0"+hh;
			}else{
				myhour1 = ""+hh;
			}
			seconds =seconds - hh*3600;
			long mm = seconds/60;
			if(mm<10){
				myminute1 = "0"+mm;
			}else{
				myminute1 = ""+mm;
			}
			seconds = seconds - mm*60;
			long ss =seconds ;
			if(ss<10){
				mysecond1 = "0"+ss;
			}else{
				mysecond1 = ""+ss;
			}
			tv_timer.setText(""+myhour1+":"+myminute1+":"+mysecond1);
		}

	}

}
