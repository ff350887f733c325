/*
 * Renders one objective question with its non-empty options and turns taps into an answer string
 * kept in requestBean. setData() and setRes() must be called before the view is built, since
 * initView() reads data and res at once. initData() collects the indices of filled options A to H
 * into options, which maps each list row to an index into optionTexts, chosen and the two icon
 * arrays.
 */
package com.pririlor.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.elication.R;
import com.gallalio.entity.RequestBean;
import com.gallalio.entity.TestBean;
import com.gallalio.view.MyListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 客观题答题页: 一道题及其选项, 选中的答案存入 requestBean
 */
public class TestFragment extends BaseFragment {

	/**
	 * TestActivity 提交时读取; answer 在选择之前为 null
	 */
	public RequestBean requestBean = new RequestBean();

	private TestBean.QuestionVOList data;
	private TestBean.Result res;
	private MyListview lv_option;
	private OptionAdapter adapter;
	/**
	 * Letter i of this string names option slot i, so slot 2 is answered as "C".
	 */
	private String letters = "ABCDEFGH";
	/**
	 * 非空选项在 A…H 中的下标, 与列表行一一对应
	 */
	private List<Integer> options = new ArrayList<Integer>();
	private String[] optionTexts;
	/**
	 * One flag per option slot A to H, indexed like optionTexts, not by row.
	 */
	private boolean[] chosen = new boolean[8];
	/**
	 * Both icon arrays hold eight drawables in slot order, so slot 3 uses the fourth entry of
	 * each.
	 */
	private int[] UNSELECTED = { R.drawable.wa3x, R.drawable.wb3x, R.drawable.wc3x, R.drawable.wd3x,
			R.drawable.we3x, R.drawable.wf3x, R.drawable.wg3x, R.drawable.wh3x };
	private int[] SELECTED = { R.drawable.xa3x, R.drawable.xb3x, R.drawable.xc3x, R.drawable.xd3x,
			R.drawable.xe3x, R.drawable.xf3x, R.drawable.xg3x, R.drawable.xh3x };

	public void setData(TestBean.QuestionVOList data) {
		this.data = data;
	}

	public void setRes(TestBean.Result res) {
		this.res = res;
	}

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_test, null);
		TextView tv_test_num = (TextView) view.findViewById(R.id.tv_test_fragment_num);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_test_content);
		WebView wv_content = (WebView) view.findViewById(R.id.wv_test_content);
		lv_option = (MyListview) view.findViewById(R.id.lv_test_option);
		tv_test_num.setText(data.serialNumber + "/" + res.questionVOList.size());
		//含html标签的题目用WebView显示
		if (data.content.contains("<") && data.content.contains(">")) {
			// Content counts as HTML when it contains both '<' and '>' anywhere; otherwise the
			// plain view shows it with the serial number prepended.
			tv_content.setVisibility(View.GONE);
			wv_content.loadDataWithBaseURL(null, data.content, "text/html;charset=UTF-8", "UTF-8", null);
		} else {
			wv_content.setVisibility(View.GONE);
			tv_content.setText(data.serialNumber + "," + data.content);
		}
		return view;
	}

	@Override
	public void initData() {
		optionTexts = new String[] { data.optionA, data.optionB, data.optionC, data.optionD,
				data.optionE, data.optionF, data.optionG, data.optionH };
		options.clear();
		for (int i = 0; i < optionTexts.length; i++) {
			// Null or whitespace-only options get no row. Example: A, B and D filled and C blank
			// gives options [0, 1, 3], so the third row answers as D.
			if (optionTexts[i] != null && !optionTexts[i].trim().isEmpty()) {
				options.add(i);
			}
		}
		adapter = new OptionAdapter();
		lv_option.setAdapter(adapter);
		lv_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(options.get(position));
			}
		});
	}

	/**
	 * 多选题切换该选项, 其他题型只选这一项
	 */
	private void choose(int index) {
		// For the compared type a tap flips one flag; for any other type a fresh array clears all
		// flags before the tapped one is set, so tapping the same option again keeps it selected.
		if ("10070002".equals(data.type)) {
			chosen[index] = !chosen[index];
		} else {
			chosen = new boolean[8];
			chosen[index] = true;
		}
		StringBuilder answer = new StringBuilder();
		// Letters are built in slot order, not tap order: tapping D then A gives "AD".
		for (int i = 0; i < chosen.length; i++) {
			if (chosen[i]) {
				answer.append(letters.charAt(i));
			}
		}
		requestBean.questionId = data.questionId;
		requestBean.serialNumber = data.serialNumber;
		// Deselecting the last option sets answer back to null instead of an empty string.
		requestBean.answer = answer.length() > 0 ? answer.toString() : null;
		adapter.notifyDataSetChanged();
	}

	private class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return optionTexts[options.get(position)];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.test_option_item, null);
			}
			int index = options.get(position);
			((ImageView) convertView.findViewById(R.id.iv_test_option)).setImageResource(chosen[index] ? SELECTED[index] : UNSELECTED[index]);
			((TextView) convertView.findViewById(R.id.tv_test_option)).setText(optionTexts[index]);
			return convertView;
		}
	}
}
