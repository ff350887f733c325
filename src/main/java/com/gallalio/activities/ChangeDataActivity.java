/*
 * Edits one profile field, email or phone, and saves it to the server. onCreate reads the current
 * value and the row label from the intent, showing the label as title and the value in the edit
 * box. Save sends the token, account and new value to updateStudentInfo under code 1001; the reply
 * returns through uiHandler to parseJson, which closes the screen on success.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDataActivity extends Activity implements OnClickListener,Constant{

	private ImageView iv_cou_dt;
	private EditText et_change;
	private TextView tv_save;
	/**
	 * change is the starting text and hang the row label; hang also decides which field
	 * requestData sends.
	 */
	String change="";
	String hang = "";
	private TextView tv_title;
	
	//子线程返回主线程数据
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Only 1001, the code requestData passes, is handled; any other code is ignored.
			switch (msg.what) {
			case 1001:
				JSONObject jsonObject = (JSONObject) msg.obj;
				parseJson(jsonObject);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_data);
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		change=intent.getStringExtra(Normally.INTENT_CHANGE);
		hang=intent.getStringExtra(Normally.INTENT_HANG);
		initView();
		tv_title.setText(hang);
		et_change.setText(change);
		setClick();
	}

	private void setClick() {
		iv_cou_dt.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void initView() {
		
		et_change = (EditText) findViewById(R.id.et_change);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_cou_dt = (ImageView) findViewById(R.id.iv_cou_dt);
	}

	private void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		String token = SharedPrefsUtil.getValue(this, USER_TOKEN,"");
		String userAccout = SharedPrefsUtil.getValue(this, LOGIN_ACCOUNT,"");
		map.put(USER_TOKEN1,token);
		map.put(LOGIN_ACCOUNT,userAccout);
		// The label is compared with the localized strings, so if it matches neither, the request
		// carries only the token and account.
		if(getString(R.string.email_no).equals(hang)){
			map.put("email",et_change.getText().toString());
		}else if(getString(R.string.My_phone_No).equals(hang)){
			map.put("phone",et_change.getText().toString());
		}
		MyInterfaceIml myRequest = new MyInterfaceIml(this);
		myRequest.requestData(uiHandler, 1001, head+updateStudentInfo, map);
	}
	private void parseJson(JSONObject jsonObject) {
		String resultCode;
		try {
			resultCode = jsonObject.getString(Normally.RESULTCODE);
			// Code "0" toasts and closes, "-1" toasts failure and stays open; any other code shows
			// nothing, and a missing code is only printed.
			if("0".equals(resultCode)) {
				Toast.makeText(ChangeDataActivity.this, getString(R.string.update_information_surcesse), Toast.LENGTH_SHORT).show();
				finish();
			}else if("-1".equals(resultCode)) {
				Toast.makeText(ChangeDataActivity.this, getString(R.string.update_information_failure), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cou_dt:
			finish();
			break;
		case R.id.tv_save:
			requestData();
			break;

		default:
			break;
		}
	}

}
