/*
 * Shows the score and the correct-answer count of a submitted paper, parsed from the JSON string
 * passed as the "result" extra into CompletedCommonTask.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallalio.elication.R;
import com.gallalio.entity.CompletedCommonTask;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;

//答题结果: 提交答案后服务器返回的得分和题数
public class TestResultActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test_result);
		AppManager.getAppManager().addActivity(this);
		findViewById(R.id.iv_result_back).setOnClickListener(this);
		CompletedCommonTask task = GsonUtil.GsonToBean(getIntent().getStringExtra("result"), CompletedCommonTask.class);
		// If GsonToBean gives null or the reply has no result object, both text views keep their
		// layout text and only the back arrow does anything.
		if (task != null && task.getResult() != null) {
			// The paper score and total score, then the correct and total counts, fill the two
			// format strings in that order.
			CompletedCommonTask.Result result = task.getResult();
			((TextView) findViewById(R.id.tv_result_score)).setText(getString(R.string.result_score, result.getTextPaperScore(), result.getTotalScore()));
			((TextView) findViewById(R.id.tv_result_num)).setText(getString(R.string.result_num, result.getCorrectNum(), result.getTotalNum()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_result_back) {
			finish();
		}
	}
}
