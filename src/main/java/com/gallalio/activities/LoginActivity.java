/*
 * Handles login: checks the account, password and agreement checkbox, then posts the account, an
 * MD5 of the password and a device id through MyInterfaceIml. Replies arrive on uiHandler as
 * message 8001 (login) and 8002 (client registration). A "0" login result stores the token,
 * account name, type and typed password through SharedPrefsUtil, then calls reg_alis. A "0"
 * registration result with a non-null alias opens MainActivity and finishes this screen. initView
 * restores the remembered account, password and agreement state, and the remaining handlers open
 * the forgot-password popup, registration or the agreement page.
 */
package com.gallalio.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.LoginData;
import com.gallalio.entity.RegisterBean;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.LogTools;
import com.pririlor.utils.MD5Util;
import com.pririlor.utils.NetWorkUtils;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;
import com.pririlor.utils.StringUtils;
import com.pririlor.utils.ToastUtils;
import com.pririlor.utils.Utils;
import com.view.library.checkbox.CircleCheckBox;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends PermissonAct  {

	private EditText etUsername,etPassWord;
	private CheckBox cb_remember;//保存密码
	private TextView tv_forget;
	private TextView tv_register;
	private CircleCheckBox cb_xy;
	private TextView tv_arg;
	/**
	 * Mirrors the agreement checkbox; goLogin refuses to send while it is false.
	 */
	private boolean xyFlag;
	 
	private Button btLogin;                     //登录
	private SharedPreferences sp;
	/**
	 * Holds the last parsed login reply; reg_alis reads the token from it, so parseJson must set
	 * it first.
	 */
	LoginData data;
	
	/**
	 * Read once in initView and sent with both the login and the registration request.
	 */
	private String deviceId;//设备id识别码
	private String deviceModelId;//设备型号
	private String lastOsVersion;//系统版本
	private String version;//程序版本
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}
	
	
	/**
	 * Tries TelephonyManager.getDeviceId first and falls back to Settings.Secure.ANDROID_ID when
	 * that returns null or throws (for example without phone-state permission). The id is logged
	 * before it is returned.
	 */
	private String readDeviceId() {
		String deviceId;
        try {
            // 这里需要 READ_PHONE_STATE权限
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            //获取失败时改用 ANDROID_ID
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            e.printStackTrace();
        }
        Log.d("van", "------"+deviceId);
        return deviceId;
    }
	
	
	/**
	 * Checks run in order: account, password, agreement, network. The first one that fails shows
	 * its toast and stops.
	 */
	private void goLogin(){
		username = etUsername.getText().toString().trim();
		password = etPassWord.getText().toString().trim();
		
		if (StringUtils.isStrEmpty(username)) {
			ShowToast("账号或手机号码不能为空");
			return;
		}
		if (StringUtils.isStrEmpty(password)) {
			ShowToast("密码不能为空");
			return;
		}
		if (!xyFlag) {
			ShowToast("请阅读《用户协议以及隐私政策》后勾选同意");
			return;
		}
		if (NetWorkUtils.isNetworkConnected(LoginActivity.this)) {
			// The progress shown here is only cancelled when message 8001 reaches uiHandler.
			showProgress();
			// Only the hash is sent; parseJson later saves the plain typed text under "PWD".
			String passwordMd5=MD5Util.MD5(password);
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("loginAccount", username);//登录帐号：用户名、手机号、邮箱
			map.put("password", passwordMd5);//MD5加密后的密码
			map.put("accountSource", "2");//帐号来源
			map.put("deviceId", deviceId);//设备识别码
			map.put("loginChannel", "1");//登录渠道
			map.put("type", "3");//账户类型
			
			Log.d("van", "https://api.example/service/user/login/1");
			// The reply comes back to uiHandler with what = 8001.
			new MyInterfaceIml(context).requestData(uiHandler, 8001, "https://api.example/service/user/login/1", map);
			
		}else {
			Toast.makeText(LoginActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onFailedBack(int requestCode) {
		ShowToast("请允许权限");
	}
	
	
	@Override
	public void initView() {
		AppManager.getAppManager().addActivity(this);
		etUsername = (EditText) findViewById(R.id.user_name);
		etPassWord= (EditText) findViewById(R.id.pwd);
		btLogin = (Button) findViewById(R.id.bn_login);
		tv_forget = (TextView) findViewById(R.id.tv_forget);//忘记密码
		cb_remember = (CheckBox) findViewById(R.id.cb_remember);//保存密码
		tv_register = (TextView) findViewById(R.id.tv_register);//注册
		cb_xy = (CircleCheckBox) findViewById(R.id.cb_xy);
		tv_arg = (TextView) findViewById(R.id.tv_arg);
		
		cb_xy.setListener(new CircleCheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Only a checked box writes XYCHECK; unchecking clears xyFlag for this session,
				// but a stored true is not reset.
				xyFlag = isChecked;
				if(xyFlag){//勾上了
					SharedPrefsUtil.putValue(LoginActivity.this, Normally.XYCHECK, true);
				}
				
			}
		});
		
		// Read before any login attempt, so goLogin and reg_alis have it ready.
		deviceId = readDeviceId();
		// Unchecking removes the stored password and token as well as the flag.
		cb_remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				   if (cb_remember.isChecked()) {
					   SharedPrefsUtil.putValue(LoginActivity.this, Normally.ISCHECK, true);
				   }else{
					   SharedPrefsUtil.putValue(LoginActivity.this, Normally.ISCHECK, false);
					   SharedPrefsUtil.putValue(LoginActivity.this, "PWD", "");
					   SharedPrefsUtil.putValue(LoginActivity.this, "token", "");
				   }
			}
		});
		 // Refills the account field with the name saved by parseJson; a blank stored value leaves
		 // the field empty.
		 if(SharedPrefsUtil.getValue(LoginActivity.this, "loginAccount", "").trim().isEmpty() ){
			 etUsername.setText(""); 
		 }else {
			 etUsername.setText(SharedPrefsUtil.getValue(LoginActivity.this, "loginAccount", "")); 
		 }
		 // The listener above is already attached, so setChecked here runs it whenever it changes
		 // the box's state. The password is refilled only while ISCHECK is true.
		 if (SharedPrefsUtil.getValue(LoginActivity.this, Normally.ISCHECK, false)) {
			cb_remember.setChecked(true);
			if(SharedPrefsUtil.getValue(LoginActivity.this, "PWD", "").trim().isEmpty()){
				etPassWord.setText(""); 
			}else{
				etPassWord.setText(SharedPrefsUtil.getValue(LoginActivity.this, "PWD", "")); 
			}
		}else{
			cb_remember.setChecked(false);
		}
		 if (SharedPrefsUtil.getValue(LoginActivity.this, Normally.XYCHECK, false)) {
			cb_xy.setChecked(true);
			// xyFlag is set directly rather than left to the checkbox listener.
			xyFlag = true;
		}else{
			cb_xy.setChecked(false);
			xyFlag = false;
		}
		
		// These values feed reg_alis; the brand is what is sent as deviceModelId.
		deviceModelId = Build.BRAND;//设备型号
		lastOsVersion = Build.VERSION.RELEASE;//系统版本
		version = Utils.getVersionName(LoginActivity.this);//程序版本
	}
	private String username;//用户名
	private String password;//密码
	
	@Override
	public void setMonitor() {
		btLogin.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		tv_arg.setOnClickListener(this);
		tv_register.setOnClickListener(this);
	}
	
	/**
	 * Routes replies by request code: 8001 cancels the progress before parsing; 8002 goes straight
	 * to parseAlisJson.
	 */
	Handler uiHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8001://登录
				cancleProgress();
				parseJson((JSONObject)msg.obj);
				break;
			case 8002://别名
				parseAlisJson((JSONObject)msg.obj);
				break;
			}
		};
	};
	
	/**
	 * A resultCode other than "0" shows the server's result text. Any exception, including a
	 * missing resultCode, shows operate_failure.
	 */
	private void parseJson(JSONObject json){
		try{
			LogTools.logWb(json.toString());
		String verify =json.getString(Normally.RESULTCODE);
		if("0".equals(verify)){
			data = GsonUtil.GsonToBean(json, LoginData.class);
			if(data!=null){
				if(data.getResult()!=null){
					if(data.getResult().getUserToken()!=null){
						SharedPrefsUtil.putValue(context, "token", data.getResult().getUserToken()); 
					}
					if(data.getResult().getAccountName()!=null){
						SharedPrefsUtil.putValue(context, "loginAccount", data.getResult().getAccountName());
					}
					if (data.getResult().getType()!=null) {
						SharedPrefsUtil.putValue(context, "type", data.getResult().getType());
					}else {
						SharedPrefsUtil.putValue(context, "type", "");
					}
				}
				// Saved whatever the remember box says; initView only puts it back into the field
				// while ISCHECK is true.
				SharedPrefsUtil.putValue(context, "PWD", etPassWord.getText().toString().trim());
				
				// Reads data.getResult() without a null check, so a reply with no result throws
				// here and ends in the catch's failure toast.
				reg_alis();//注册别名
			}
		}else{
			Toast.makeText(LoginActivity.this, json.getString(Normally.RESULT), Toast.LENGTH_SHORT).show();
		}

		} catch (Exception e) {
			ToastUtils.show(context, getString(R.string.operate_failure));
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_login://登录
			goLogin();
			break;
		case R.id.tv_forget://忘记密码
			showPopwindow();
			break;
		case R.id.tv_register://注册
			Intent intent1=new Intent(LoginActivity.this,RegistAct.class);
			// Request code 1000; onActivityResult reacts to result code 2000 from this screen.
			startActivityForResult(intent1, 1000);
			break;
		case R.id.tv_arg://用户协议和隐私政策
			Intent intent = new Intent(LoginActivity.this, AboutActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * Time of the last back press that showed the exit hint; 0 means the first press always shows
	 * it.
	 */
	private long exitTime = 0l;	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 2000 ms closes every registered activity: a press at t sets
			// exitTime = t, a press at t+1500 exits, and one at t+2500 shows the hint again. Back
			// is always consumed here.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.logout_second),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Sends the stored token, device data, fixed client identifiers and app version; the reply
	 * arrives as message 8002.
	 */
	private void reg_alis(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("userToken", data.getResult().getUserToken());
		map.put("deviceId", deviceId);
		map.put("deviceModelId", deviceModelId);
		map.put("os", "android");
		map.put("lastOsVersion", lastOsVersion);
		map.put("appCode", "YOUR_APP_CODE");
		map.put("source", "D0000001");
		map.put("lastAppVersion", version);
		
		new MyInterfaceIml(context).requestData(uiHandler, 8002, "https://api.example/service/client/doClientRegister/0", map);
		
	}
	
	/**
	 * Navigation needs both resultCode "0" and a non-null result; every other outcome ends in the
	 * operate_failure toast.
	 */
	private void parseAlisJson(JSONObject jsonObject){
		Log.d("van", jsonObject.toString());
		RegisterBean registerBean = GsonUtil.GsonToBean(jsonObject, RegisterBean.class);
		if (registerBean.resultCode.equals("0")) {
			if(registerBean.result!=null){
				String alis = registerBean.result;
				Intent i =new Intent(LoginActivity.this,MainActivity.class);
				i.putExtra(Normally.ALIS, alis);
				startActivity(i);
				finish();
				return;
			}
		}
		ShowToast(getString(R.string.operate_failure));
	}
	
	private void showPopwindow(){
		// Builds a bottom popup with three reusable rows: the first opens ForgetActivity, the
		// third only closes, and the second is hidden, though its listener is still attached.
		View view= ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwindowlayout, null);
		final PopupWindow popwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key and touch input while it is shown.
		popwindow.setFocusable(true);
		popwindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		popwindow.showAtLocation((View) findViewById(R.id.tv_forget), Gravity.BOTTOM, 0, 0);
		TextView first = (TextView) view.findViewById(R.id.first);
		TextView second = (TextView) view.findViewById(R.id.second);
		TextView third = (TextView) view.findViewById(R.id.third);
		first.setText(getString(R.string.phone_back));
		second.setVisibility(View.GONE);
		third.setText(getString(R.string.cancel));
		
		first.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(LoginActivity.this,ForgetActivity.class);
				startActivity(i);
				popwindow.dismiss();
			}
		});
		
		second.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent emil = new Intent(LoginActivity.this,ForgetEmailActivity.class);
				startActivity(emil);
				popwindow.dismiss();
			}
		});
		
		third.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popwindow.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2000 from the registration screen clears both fields.
		if (resultCode==2000) {
			etUsername.setText("");
			etPassWord.setText("");
		}
	}


	@Override
	protected void onSucceedBack(int requestCode) {
		
	}

}
