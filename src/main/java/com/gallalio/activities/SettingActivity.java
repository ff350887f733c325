/*
 * Settings screen whose rows each open another screen (change password, push settings and about),
 * while the back arrow closes it.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;

//设置界面
public class SettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		AppManager.getAppManager().addActivity(this);
		// Each view registered here has a case in onClick; a view added here without a matching
		// case there would do nothing when tapped.
		findViewById(R.id.iv_setting_back).setOnClickListener(this);
		findViewById(R.id.rl_modify_pwd).setOnClickListener(this);
		findViewById(R.id.rl_push).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_back:
			finish();
			break;
		case R.id.rl_modify_pwd://修改密码
			startActivity(new Intent(this, Modify_Pwd.class));
			break;
		case R.id.rl_push://推送设置
			startActivity(new Intent(this, SysPush_Activity.class));
			break;
		case R.id.rl_about://关于我们
			Intent intent = new Intent(this, AboutActivity.class);
			// AboutActivity receives flag 0 as an int extra; it is the only screen opened from
			// here with an extra.
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		}
	}
}
