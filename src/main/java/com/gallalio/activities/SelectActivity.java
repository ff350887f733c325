/*
 * End-of-answering screen. On creation it posts "home" and "nosend" on the default EventBus, then
 * labels its single button by whether an examType extra is present. With an examType, the button
 * reads as submitted and only closes the screen. Without one, it opens TestResultActivity, passing
 * the sendResult extra on as "result", then closes.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.elication.R;
import com.pririlor.utils.AppManager;

import de.greenrobot.event.EventBus;

//答卷结束提示界面
public class SelectActivity extends Activity implements View.OnClickListener {
	private TextView tv_select;
	private String sendResult,examType;
	private ImageView iv_test_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select);
		AppManager.getAppManager().addActivity(this); 
		Intent intent=this.getIntent();
		sendResult=intent.getStringExtra("sendResult");
		examType=intent.getStringExtra("examType");
		tv_select=(TextView) findViewById(R.id.tv_select);
		iv_test_back=(ImageView)findViewById(R.id.iv_test_back);
		tv_select.setOnClickListener(this);
		iv_test_back.setOnClickListener(this);
		EventBus.getDefault().post("home");
		// Both string events are posted every time this screen is created, before any button is
		// tapped.
		EventBus.getDefault().post("nosend");
		
		// Any non-empty examType counts as an exam; null and "" both choose the view-result label.
		if(!TextUtils.isEmpty(examType)){
			tv_select.setText("提交成功");
		}else{
			tv_select.setText("查看结果");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_test_back:
			SelectActivity.this.finish();
			break;
		case R.id.tv_select:
			if(!TextUtils.isEmpty(examType)){//如果为考试不需要传递考试结果
				SelectActivity.this.finish();
			}else{
				Intent intent=new Intent();
				intent.setClass(SelectActivity.this, TestResultActivity.class);
				// sendResult is forwarded unchanged and is null if the caller did not supply the
				// extra.
				intent.putExtra("result", sendResult);
				startActivity(intent);
				SelectActivity.this.finish();
			}
			break;
		}
	}
}
