/*
 * Runs the first step of a password reset: the user enters an account, taps tv_get to have a
 * verification code sent, then enters the code and taps tv_ok to have it checked. Both requests
 * POST a JSON body through xUtils HttpUtils, and each callback reads resultCode. "0" shows a
 * dialog for a sent code, or opens ResetPasswordActivity after a successful check; known error
 * codes each show a toast. number is captured only when a code is requested, so the check uses the
 * account the code was sent for, and tv_ok does nothing before the first request. A 60-second
 * CountDownTimer keeps tv_get unclickable between requests.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 * 
 */
public class ForgetActivity extends Activity implements View.OnClickListener,
		Constant {
	private TextView tv_get, tv_ok;
	private ImageView iv_for_bt;
	private EditText et_number, et_check;
	/**
	 * number is set only in the tv_get branch of onClick; checkNum is refreshed by the text
	 * watcher after every edit of et_check.
	 */
	private String number, checkNum;
	/**
	 * One timer instance serves the whole screen; it is started on each code request and cancelled
	 * in onDestroy.
	 */
	private TimeCount timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget);
		AppManager.getAppManager().addActivity(this);
		initView();
		// 60000 ms in total with a 1000 ms tick, which gives about sixty label updates on tv_get.
		timer = new TimeCount(60000, 1000);
		// Starts in the same look the watcher gives to a code shorter than six characters.
		tv_ok.setBackgroundResource(R.drawable.modify_green_shape);
		setClick();
	}

	private void initView() {
		iv_for_bt = (ImageView) findViewById(R.id.iv_for_bt);
		tv_get = (TextView) findViewById(R.id.tv_get);
		et_number = (EditText) findViewById(R.id.et_phone_number);
		et_check = (EditText) findViewById(R.id.et_yanzheng);
		tv_ok = (TextView) findViewById(R.id.tv_for_ok);
	}

	/**
	 * 设置点击事件
	 */
	private void setClick() {
		iv_for_bt.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		tv_get.setOnClickListener(this);
		et_check.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkNum = et_check.getText().toString().trim();
				// The trimmed length only picks the background: "12345" keeps the green shape and
				// "123456" switches to modify_shape. The button stays clickable either way, and
				// onClick only requires a non-empty code.
				if (checkNum.length() < 6) {
					tv_ok.setBackgroundResource(R.drawable.modify_green_shape);
				} else {
					tv_ok.setBackgroundResource(R.drawable.modify_shape);
				}
			}
		});
	}

	/**
	 * Asks the server to send a code to the account held in number; the result arrives
	 * asynchronously in the callback below.
	 */
	protected void requestData() {
		try {
			HttpUtils httpUtils = new HttpUtils();
			// 参数设置
			JSONObject object = new JSONObject();
			object.put("loginAccount", number);
			object.put("accountType", "1002");
			object.put("validateType", "2001");
			RequestParams params = new RequestParams("UTF-8");
			// The JSON goes out as the raw UTF-8 request body with a JSON content type, not as
			// form fields.
			params.addHeader("Content-Type", "application/json");
			StringEntity entity = new StringEntity(object.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://m.coursecloud.example/service/user/sendVerificationCode/0",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								// A reply without a resultCode, or with a null one, produces no
								// feedback. The codes are tested with separate ifs, but they are
								// distinct strings, so at most one branch runs.
								if (!jsonObject.isNull("resultCode")) {
									String resultCode = jsonObject
											.getString("resultCode");
									if (resultCode.equals("0")) {
										// 手机号码
										String phoneCode = jsonObject
												.getString("result");
										// result is displayed as the phone number. When it is
										// empty the dialog says none is bound. Both buttons only
										// dismiss the dialog, which is not shown once the screen
										// is closing.
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ForgetActivity.this);
										if (!TextUtils.isEmpty(phoneCode)) {
											builder.setMessage("手机号："
													+ phoneCode);
										} else {
											builder.setMessage("没有绑定手机号");
										}
										builder.setTitle("验证码已发送");
										builder.setPositiveButton("确认",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										if (!isFinishing())
											builder.create().show();
									}
									if (resultCode.equals("-11")) {
										// 该账户不存在
										Toast.makeText(ForgetActivity.this,
												"该账户不存在", Toast.LENGTH_SHORT)
												.show();
									}
									if (resultCode.equals("-12")) {
										// 账户已停用不能重置密码
										Toast.makeText(ForgetActivity.this,
												"账户已停用不能重置密码",
												Toast.LENGTH_SHORT).show();
									}
									if (resultCode.equals("-13")) {
										// 账户不能为空
										Toast.makeText(ForgetActivity.this,
												"账户不能为空", Toast.LENGTH_SHORT)
												.show();
									}
									if (resultCode.equals("-14")) {
										// 账户没有绑定手机号，请联系老师，前往院校空间绑定手机号码
										Toast.makeText(
												ForgetActivity.this,
												"账户没有绑定手机号，请联系老师，前往院校空间绑定手机号码",
												Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// A network failure reaches this callback and shows nothing to the user.
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the saved account together with the typed code. On success both values are forwarded
	 * to the reset screen, which needs them for the next step.
	 */
	protected void requestCheck() {
		try {
			HttpUtils httpUtils = new HttpUtils();
			// 参数设置
			JSONObject object = new JSONObject();
			object.put("loginAccount", number);
			object.put("verificationCode", checkNum);
			RequestParams params = new RequestParams("UTF-8");
			params.addHeader("Content-Type", "application/json");
			StringEntity entity = new StringEntity(object.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://m.coursecloud.example/service/user/checkVerificationCode/0",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (!jsonObject.isNull("resultCode")) {
									String resultCode = jsonObject
											.getString("resultCode");
									if (resultCode.equals("0")) {
										// 跳转到修改密码页面
										Intent intent = new Intent(
												ForgetActivity.this,
												ResetPasswordActivity.class);
										intent.putExtra("number", number);
										intent.putExtra("checkNum", checkNum);
										// This screen is not finished here, so going back from the
										// reset screen returns to it.
										startActivity(intent);
									}
									// Codes -22 to -27 each map to exactly one toast; any other
									// non-zero code shows nothing.
									if (resultCode.equals("-23")) {
										// 验证码已过期
										Toast.makeText(ForgetActivity.this,
												"验证码已过期", Toast.LENGTH_SHORT)
												.show();
									}
									if (resultCode.equals("-22")) {
										// 验证码不正确
										Toast.makeText(ForgetActivity.this,
												"验证码不正确", Toast.LENGTH_SHORT)
												.show();
									}
									if (resultCode.equals("-24")) {
										// 不要频繁获取验证码
										Toast.makeText(ForgetActivity.this,
												"不要频繁获取验证码",
												Toast.LENGTH_SHORT).show();
									}
									if (resultCode.equals("-25")) {
										// 信息发送失败
										Toast.makeText(ForgetActivity.this,
												"信息发送失败", Toast.LENGTH_SHORT)
												.show();
									}
									if (resultCode.equals("-26")) {
										// 验证码获取失败
										Toast.makeText(ForgetActivity.this,
												"验证码获取失败", Toast.LENGTH_SHORT)
												.show();
									}
									if (resultCode.equals("-27")) {
										// 操作已失效，请重新获取验证码
										Toast.makeText(ForgetActivity.this,
												"操作已失效，请重新获取验证码",
												Toast.LENGTH_SHORT).show();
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_for_bt:
			// 返回
			ForgetActivity.this.finish();
			break;
		case R.id.tv_for_ok:
			// Returns without a message when no code has been requested yet. For example, if the
			// user types an account but taps tv_ok first, number is still null and nothing
			// happens.
			if (TextUtils.isEmpty(number))
				return;
			if (TextUtils.isEmpty(checkNum)) {
				Toast.makeText(ForgetActivity.this, getString(R.string.code_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			requestCheck();
			break;
		case R.id.tv_get:
			// The account is captured only at this point, and the later check reuses it.
			number = et_number.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				Toast.makeText(ForgetActivity.this, getString(R.string.name_empty),
						Toast.LENGTH_SHORT).show();
				return;
			}
			requestData();
			// The countdown starts as soon as the request is sent, without waiting for the reply,
			// so tv_get locks whatever the server answers.
			timer.start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they no longer update tv_get once the activity is destroyed.
		timer.cancel();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * The first argument is the total time in milliseconds, the second the tick interval.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// 重新获取
			tv_get.setText(getString(R.string.code_again));
			// Unlocks tv_get so the user can request a new code.
			tv_get.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set again on every tick, so tv_get stays locked for the whole countdown.
			tv_get.setClickable(false);
			// Integer division drops the fraction, so 42700 ms left shows as 42 seconds.
			tv_get.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
