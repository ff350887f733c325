/*
 * Shows one subjective question either with an editable answer field or as a read-only record of
 * the given answer and score. The setters must run before the view is built, because initView()
 * picks the mode from flag and reads data, detail and res. Typed text is copied into
 * requestBean.answer on every change, while getContentStr() returns the trimmed text.
 */
package com.pririlor.fragment;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalio.elication.R;
import com.gallalio.entity.RequestBean;
import com.gallalio.entity.SubjectList;

/**
 * 主观题答题页: 未提交 ("noSend") 时输入答案, 否则只读显示已提交的答案和批阅得分
 */
public class TestSubjectFragment extends BaseFragment {

	/**
	 * SubjectTestActivity 提交时读取; answer 在输入之前为 null
	 */
	public RequestBean requestBean = new RequestBean();

	private SubjectList.Result.QuestionDetailList data;
	private SubjectList.Result.SubjectiveQuestionDetailVOList detail;
	private SubjectList.Result res;
	private String flag;
	private EditText et_answer;

	public void setData(SubjectList.Result.QuestionDetailList data) {
		this.data = data;
	}

	public void setDataDetial(SubjectList.Result.SubjectiveQuestionDetailVOList detail) {
		this.detail = detail;
	}

	public void setRes(SubjectList.Result res) {
		this.res = res;
	}

	/**
	 * examType (考试/作业) 不影响单题页的显示
	 */
	public void setFlag(String flag, String examType) {
		this.flag = flag;
	}

	/**
	 * 输入的答案
	 */
	public String getContentStr() {
		// et_answer is assigned in initView(), so calling this before the view exists throws.
		return et_answer.getText().toString().trim();
	}

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_test_subject, null);
		TextView tv_num = (TextView) view.findViewById(R.id.tv_subject_num);
		//题目可能含html标签
		TextView tv_content = (TextView) view.findViewById(R.id.tv_subject_content);
		TextView tv_answer = (TextView) view.findViewById(R.id.tv_subject_answer);
		TextView tv_score = (TextView) view.findViewById(R.id.tv_subject_score);
		et_answer = (EditText) view.findViewById(R.id.et_subject_answer);
		// Only the exact flag "noSend" gives the editable mode; any other value, null included,
		// needs detail and res.subjectiveQuestionDetailVOList to be set.
		if ("noSend".equals(flag)) {
			tv_num.setText(data.serialNumber + "/" + res.questionVOList.size());
			// Html.fromHtml renders tags in the content instead of showing them as text.
			tv_content.setText(Html.fromHtml(data.serialNumber + "," + data.content));
			tv_answer.setVisibility(View.GONE);
			tv_score.setVisibility(View.GONE);
		} else {
			tv_num.setText(detail.serialNumber + "/" + res.subjectiveQuestionDetailVOList.size());
			tv_content.setText(Html.fromHtml(detail.serialNumber + "," + detail.content));
			et_answer.setVisibility(View.GONE);
			// The answer is formatted into a string resource, so the surrounding wording lives in
			// resources.
			tv_answer.setText(getString(R.string.subject_answer, detail.answer));
			//未批阅时没有得分
			tv_score.setText(TextUtils.isEmpty(detail.score) ? getString(R.string.subject_no_score)
					: getString(R.string.subject_score, detail.score));
		}
		return view;
	}

	@Override
	public void initData() {
		et_answer.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// requestBean keeps the untrimmed text, unlike getContentStr().
				requestBean.answer = s.toString();
			}
		});
	}
}
