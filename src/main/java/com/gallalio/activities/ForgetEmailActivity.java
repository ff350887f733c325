/*
 * Runs the account-recovery screen: the user asks for a verification code for an account, then
 * sends the code back to be checked. Tapping tv_get saves the trimmed account in number, posts it
 * with requestData and starts a 60-second TimeCount that keeps tv_get unclickable. The text
 * watcher copies the code field into checkNum, and tapping tv_for_ok sends number and checkNum
 * through requestCheck. On success this opens ResetPasswordActivity with both values. Each server
 * resultCode that the code knows maps to a dialog or a toast.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.Constant;
import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetEmailActivity extends Activity implements View.OnClickListener,Constant {

	private ImageView iv_for_bt;
	private TextView tv_get;
	private EditText et_number;
	private EditText et_check;
	private TextView tv_ok;
	/**
	 * Set only when tv_get is tapped with non-empty input, so requestCheck checks against the
	 * account the code was last requested for, even if the field was edited afterwards.
	 */
	private String number;//输入的号码
	/**
	 * Refreshed on every edit by the text watcher; it stays null until the field is first changed.
	 */
	private String checkNum;//输入的验证码
	/**
	 * Created once in onCreate and restarted on each code request; onDestroy cancels it.
	 */
	private TimeCount timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget);
		
		// Registers with AppManager so that a global finish (as LoginActivity's double back press)
		// also closes this screen.
		AppManager.getAppManager().addActivity(this);
		initView();
		// 60000 ms total with 1000 ms ticks; it must exist before setClick, because the tv_get
		// handler calls start on it.
		timer = new TimeCount(60000, 1000);
		// Starts in the same state afterTextChanged gives an empty code field.
		tv_ok.setBackgroundResource(R.drawable.modify_green_shape);
		setClick();
	}
	
	private void initView(){
		iv_for_bt = (ImageView) findViewById(R.id.iv_for_bt);
		tv_get = (TextView) findViewById(R.id.tv_get);
		et_number = (EditText) findViewById(R.id.et_phone_number);
		et_check = (EditText) findViewById(R.id.et_yanzheng);
		tv_ok = (TextView) findViewById(R.id.tv_for_ok);
	}
	
	private void setClick(){
		iv_for_bt.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_get.setOnClickListener(this);
		et_check.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the background follows the trimmed length: "12345" keeps
				// modify_green_shape, "123456" switches to modify_shape. A tap on tv_ok is still
				// handled either way.
				checkNum = et_check.getText().toString().trim();
				if(checkNum.length()<6){
					tv_ok.setBackgroundResource(R.drawable.modify_green_shape);
				}else{
					tv_ok.setBackgroundResource(R.drawable.modify_shape);
				}
			}
		});
	}
	
	//获取验证码
	protected void requestData() {
		try{
			HttpUtils utils=new HttpUtils();
			JSONObject jsonObject=new JSONObject();
				// Sends the account stored by the tv_get click, together with two fixed type
				// codes, as a JSON body.
				jsonObject.put("loginAccount", number);
				jsonObject.put("accountType", "1002");
				jsonObject.put("validateType", "2002");
			// The body is UTF-8 JSON text, matching the explicit Content-Type header.
			RequestParams params=new RequestParams(HTTP.UTF_8);
			params.addHeader("Content-Type","application/json");
			params.setBodyEntity(new StringEntity(jsonObject.toString(),HTTP.UTF_8));
			String url ="https://api.example/service/user/sendVerificationCode/0";
			utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					try {
						JSONObject jsonObject=new JSONObject(responseinfo.result);
						// A response without resultCode, or with a null one, shows nothing.
						if(!jsonObject.isNull("resultCode")){
							String resultCode=jsonObject.getString("resultCode");
							if (resultCode.equals("0")) {//成功
								// The result field holds the address the code went to; an empty
								// value shows the "no bound email" message instead, but the title
								// still says the code was sent.
								String email=jsonObject.getString("result");
								AlertDialog.Builder builder=new AlertDialog.Builder(ForgetEmailActivity.this);
								if (!TextUtils.isEmpty(email)) {
									builder.setMessage("邮箱号："+email);
								}else{
									builder.setMessage("没有绑定邮箱");
								}
								builder.setTitle("验证码已发送");
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								// Showing a dialog on an activity that is already finishing can
								// fail, so the dialog is skipped then.
								if (!isFinishing())
									builder.create().show();
							}
							// Each code is tested on its own; a resultCode not listed here gives
							// no feedback.
							if (resultCode.equals("-11")) {
								Toast.makeText(ForgetEmailActivity.this, "该账户不存在", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-12")) {
								Toast.makeText(ForgetEmailActivity.this, "账户已停用不能重置密码", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-13")) {
								Toast.makeText(ForgetEmailActivity.this, "账户不能为空", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-14")) {
								Toast.makeText(ForgetEmailActivity.this, "账户没有绑定邮箱，请联系老师，前往院校空间绑定邮箱", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						// A malformed response body is only logged.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
			
		}catch(Exception e){
			// Catches failures while building the JSON or the string entity; nothing is sent then,
			// but the timer still starts in onClick.
			e.printStackTrace();
		}
	}
	
	//第二步验证验证码
	protected void requestCheck() {
		try{
			HttpUtils utils=new HttpUtils();
			JSONObject jsonObject=new JSONObject();
				// Pairs the account from the code request with the latest trimmed text of the code
				// field.
				jsonObject.put("loginAccount", number);
				jsonObject.put("verificationCode",checkNum );
			RequestParams params=new RequestParams(HTTP.UTF_8);
			params.addHeader("Content-Type","application/json");
			params.setBodyEntity(new StringEntity(jsonObject.toString(),HTTP.UTF_8));
			String url ="https://api.example/service/user/checkVerificationCode/0";
			utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					try {
						JSONObject jsonObject=new JSONObject(responseinfo.result);
						if(!jsonObject.isNull("resultCode")){
							String resultCode=jsonObject.getString("resultCode");
							// Both values go on to ResetPasswordActivity; this activity is not
							// finished, so Back returns here.
							if(resultCode.equals("0")){//验证成功
								Intent i = new Intent(ForgetEmailActivity.this,ResetPasswordActivity.class);
								i.putExtra("number", number);
								i.putExtra("checkNum", checkNum);
								startActivity(i);
							}
							// Expired, wrong, too frequent, send failure, fetch failure and stale
							// operation each get their own toast; other codes show nothing.
							if (resultCode.equals("-23")) {
								Toast.makeText(ForgetEmailActivity.this, "验证码已过期", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-22")) {
								Toast.makeText(ForgetEmailActivity.this, "验证码不正确", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-24")) {
								Toast.makeText(ForgetEmailActivity.this, "不要频繁获取验证码", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-25")) {
								Toast.makeText(ForgetEmailActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-26")) {
								Toast.makeText(ForgetEmailActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
							}
							if (resultCode.equals("-27")) {
								Toast.makeText(ForgetEmailActivity.this, "操作已失效，请重新获取验证码", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_for_bt:
			finish();
			break;
		case R.id.tv_get:
			// An empty account stops here with a toast, so no request is sent and the countdown
			// does not start.
			number = et_number.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				Toast.makeText(ForgetEmailActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The countdown starts as soon as the request is queued, whatever the server answers.
			requestData();
			timer.start();
			break;
		case R.id.tv_for_ok:
			// An empty number means no code was requested yet; the tap is ignored without a
			// message.
			if (TextUtils.isEmpty(number)) {
				return;
			}
			// TextUtils.isEmpty also covers the null checkNum before the first edit.
			if (TextUtils.isEmpty(checkNum)) {
				Toast.makeText(ForgetEmailActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return ;
			}
			requestCheck();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further ticks from updating tv_get after the activity is gone.
		timer.cancel();
	}
	
	/**
	 * Counts down the resend delay on tv_get and disables it until onFinish.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is reset on every tick; the label is shown in whole seconds by integer
			// division, e.g. 59500 ms gives "59秒后重新获取".
			tv_get.setClickable(false);
		    tv_get.setText(millisUntilFinished/1000+"秒后重新获取");
		}
		
		@Override
		public void onFinish() {
		    tv_get.setText("重新获取验证码");
		    // Re-enables tv_get so a new code can be requested, which restarts the same timer.
		    tv_get.setClickable(true);
		}
	}

}
