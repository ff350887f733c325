/*
 * Lets a user set a new password after verification. The account and verification code arrive as
 * intent extras. The two typed passwords are checked for presence, a length of 8 to 16, and
 * equality. Only then does requestData post the account, the code and the MD5 digest of the new
 * password as a JSON body. The server's resultCode decides the outcome: "0" opens LoginActivity
 * and closes this screen, while any other code or a missing code shows a failure toast.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.Constant;
import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.MD5Util;
import com.pririlor.utils.Normally;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**修改密码页面
 * 
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener,Constant {
	private TextView tv_ok;
	private EditText et_password,et_enter;
	/**
	 * number and checkNum are set once in onCreate and read later by requestData. password and
	 * confirmPassword are refilled on every OK tap.
	 */
	private String password,confirmPassword,number,checkNum;
	/**
	 * Recomputed from password on each OK tap, so when requestData sends it, it matches the text
	 * last typed in the first field.
	 */
	private String passwordMd5;
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_pass);
		AppManager.getAppManager().addActivity(this); 
		//得到输入的账号
		Intent intent=this.getIntent();
		// Read once here and sent unchanged by requestData; this screen never edits them.
		number=intent.getStringExtra(Normally.NUMBER);
		checkNum=intent.getStringExtra(Normally.CHECKNUM);
		// initView must run before setClick, because setClick attaches listeners to the views that
		// initView looks up.
		initView();
		setClick();
	}

	private void setClick() {
		tv_ok.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		
	}

	private void initView() {
		tv_ok=(TextView)findViewById(R.id.tv_reset_ok);
		et_password=(EditText) findViewById(R.id.et_reset_password);
		et_enter=(EditText) findViewById(R.id.et_reset_enter_password);
		iv_back=(ImageView) findViewById(R.id.iv_reset_back);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_reset_back:
			this.finish();
			break;
		case R.id.tv_reset_ok:
			// Both entries are trimmed, so leading or trailing spaces neither count toward the
			// length bounds nor make two entries differ.
			password=et_password.getText().toString().trim();
			confirmPassword=et_enter.getText().toString().trim();
			passwordMd5 = MD5Util.MD5(password);
			// The checks run in order and break at the first failure, so only one toast shows. An
			// empty field and a mismatch share the same message.
			if(TextUtils.isEmpty(password)||TextUtils.isEmpty(confirmPassword)){
				Toast.makeText(ResetPasswordActivity.this, getString(R.string.new_confirm_password), Toast.LENGTH_SHORT).show();
				break;
			}
			// The length bounds are inclusive: 8 and 16 characters pass, while 7 or 17 fail.
			if(password.length()<8||confirmPassword.length()<8){
				Toast.makeText(ResetPasswordActivity.this, getString(R.string.password_small_length), Toast.LENGTH_SHORT).show();
				break;
			}
			if(password.length()>16||confirmPassword.length()>16){
				Toast.makeText(ResetPasswordActivity.this, getString(R.string.password_large_length), Toast.LENGTH_SHORT).show();
				break;
			}
			if(!password.equals(confirmPassword)){
				Toast.makeText(ResetPasswordActivity.this, getString(R.string.new_confirm_password), Toast.LENGTH_SHORT).show();
				break;
			}
			// Reached only when both entries are equal, non-empty and 8 to 16 characters long.
			requestData();
			break;
		}
	}

	private void requestData() {
		try {
			HttpUtils httpUtils = new HttpUtils();
			JSONObject js = new JSONObject();
			js.put(Normally.LOGINACCOUNT, number);
			js.put(Normally.VERIFICATIONCODE, checkNum);
			js.put(Normally.NEWPWD, passwordMd5);
			
			// The body is the JSON object encoded as UTF-8 text with an explicit JSON content
			// type, not form parameters.
			RequestParams params=new RequestParams("UTF-8");
			params.addHeader("Content-Type", "application/json");
			StringEntity entity = new StringEntity(js.toString(), "UTF-8");
			params.setBodyEntity(entity);
			// Sent asynchronously, so requestData returns at once and the outcome is handled only
			// in the callbacks below.
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://m.learnhub.example/service/user/resetPwd/0", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Network or HTTP errors only show a check-network toast. The screen stays
					// open so the user can tap OK again.
					Toast.makeText(ResetPasswordActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					try {
						JSONObject js = new JSONObject(response.result);
						if (!js.isNull("resultCode")) {
							String resultCode = js.getString("resultCode");
							// Success does not return here. The final check below also sees "0"
							// and skips its failure toast.
							if (resultCode.equals("0")) {
								Toast.makeText(ResetPasswordActivity.this,getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ResetPasswordActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							}
							// "-34", "-23", "-22" and "-27" each show a toast and return, so the
							// generic toast below does not show a second time. "-34" has its own
							// message; the other three share operate_failure.
							if(resultCode.equals("-34")){
								Toast.makeText(ResetPasswordActivity.this, getString(R.string.set_password_failure), Toast.LENGTH_SHORT).show();
								return;
							}
							if(resultCode.equals("-23")){
								Toast.makeText(ResetPasswordActivity.this, getString(R.string.operate_failure), Toast.LENGTH_SHORT).show();
								return;
							}
							if(resultCode.equals("-22")){
								Toast.makeText(ResetPasswordActivity.this, getString(R.string.operate_failure), Toast.LENGTH_SHORT).show();
								return;
							}
							if(resultCode.equals("-27")){
								Toast.makeText(ResetPasswordActivity.this, getString(R.string.operate_failure), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// Covers a missing resultCode and any non-zero code not handled above, for
						// example "-5", with the generic failure toast.
						if (js.isNull("resultCode") || !js.getString("resultCode").equals("0")) {
							Toast.makeText(ResetPasswordActivity.this, getString(R.string.operate_failure), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A body that is not valid JSON is only logged, and the user sees no
						// message.
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
