/*
 * Settings screen with three switches for push, play and upload. getState loads each switch from
 * SharedPrefsUtil under "bt_push", "bt_play" and "bt_upload", defaulting to off. onChange writes
 * the new value back under the same key as soon as a switch changes, so nothing is saved on exit.
 * The back image only closes the screen.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.MyToggleBtn;
import com.pririlor.utils.SharedPrefsUtil;

//推送设置界面
public class SysPush_Activity extends Activity implements View.OnClickListener,
		MyToggleBtn.OnChangeListener {
	ImageView iv_back;
	private MyToggleBtn bt_push, bt_play,bt_upload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_push);
		AppManager.getAppManager().addActivity(this); 
		iv_back = (ImageView)findViewById(R.id.iv_back);
		bt_push = (MyToggleBtn) findViewById(R.id.bt_push);
		bt_play = (MyToggleBtn) findViewById(R.id.bt_play);
		bt_upload = (MyToggleBtn) findViewById(R.id.bt_upload);
		iv_back.setOnClickListener(this);
		bt_push.setOnChangeListener(this);
		bt_play.setOnChangeListener(this);
		bt_upload.setOnChangeListener(this);
		// Listeners are attached before getState sets the switches. If setCurrState reports
		// changes through onChange, that only writes back the value just read.
		getState();
	}
	
	// 读取默认的状态
	private void getState() {
		// Each key defaults to false, so a fresh install shows all three switches off.
		boolean btPush = SharedPrefsUtil.getValue(this, "bt_push", false);
		boolean btPlay = SharedPrefsUtil.getValue(this, "bt_play", false);
		boolean btUpload = SharedPrefsUtil.getValue(this, "bt_upload", false);
		if (btPush) {
			bt_push.setCurrState(true);
		} else
			bt_push.setCurrState(false);
		if (btPlay) {
			bt_play.setCurrState(true);
		} else
			bt_play.setCurrState(false);
		if (btUpload) {
			bt_upload.setCurrState(true);
		} else {
			bt_upload.setCurrState(false);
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

	@Override
	public void onChange(MyToggleBtn toggleButton, boolean checked) {
		// Chooses the key by view id, so each toggle writes only its own preference. Any other id
		// is ignored.
		switch (toggleButton.getId()) {
		case R.id.bt_push:
			SharedPrefsUtil.putValue(this, "bt_push", checked);
			break;
		case R.id.bt_play:
			SharedPrefsUtil.putValue(this, "bt_play", checked);
			break;
		case R.id.bt_upload:
			SharedPrefsUtil.putValue(this, "bt_upload", checked);
			break;

		}
	}

}
