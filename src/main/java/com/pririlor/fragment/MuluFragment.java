/*
 * Shows a course's catalogue as one flat list in which each chapter row is followed by its
 * courseware rows. initData() wires the adapter and click handler, then getData() posts a request
 * whose JSON reply comes back to mHandler with what 1002 and is parsed into list. Tapping a
 * courseware row starts PDFAct with its URL; chapter rows do nothing on tap.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.activities.PDFAct;
import com.gallalio.elication.R;
import com.gallalio.entity.CourseCatalog;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 目录: 章节及其课件, 点击课件打开文件
 */
public class MuluFragment extends BaseFragment implements Constant {

	private ListView lv_mulu;
	private Context mContext;
	/**
	 * 每个章节后面跟着它的课件: 元素为 CourseCatalog.Chapter 或 CourseCatalog.Courseware
	 */
	private List<Object> list = new ArrayList<Object>();
	private MyAdapter adapter;

	/**
	 * Only replies tagged 1002, the code getData() passes to requestData, are handled, and the
	 * message object is cast to JSONObject.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1002) {
				parseJson((JSONObject) msg.obj);
			}
		}
	};

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_mulu, null);
		lv_mulu = (ListView) view.findViewById(R.id.lv_mulu);
		mContext = getActivity();
		return view;
	}

	@Override
	public void initData() {
		adapter = new MyAdapter();
		lv_mulu.setAdapter(adapter);
		lv_mulu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto list; chapter entries fall through this check and
				// open nothing.
				if (list.get(position) instanceof CourseCatalog.Courseware) {
					Intent intent = new Intent(mContext, PDFAct.class);
					intent.putExtra("coursewareUrl", ((CourseCatalog.Courseware) list.get(position)).coursewareUrl);
					startActivity(intent);
				}
			}
		});
		getData();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Token and account come from shared preferences, with empty strings if nothing was
		// stored.
		map.put("userToken", SharedPrefsUtil.getValue(mContext, "token", ""));
		map.put("loginAccount", SharedPrefsUtil.getValue(mContext, "loginAccount", ""));
		// getArguments() must carry "courseId"; without arguments this call fails.
		map.put("courseId", getArguments().getString("courseId"));
		new MyInterfaceIml(mContext).requestData(mHandler, 1002, head + courseCatalog, map);
	}

	private void parseJson(JSONObject jsonObject) {
		CourseCatalog catalog = GsonUtil.GsonToBean(jsonObject, CourseCatalog.class);
		// A reply counts only if it parses, has resultCode "0" and a non-null result; anything
		// else leaves the list as it was.
		if (catalog != null && "0".equals(catalog.resultCode) && catalog.result != null) {
			// Flattening example: chapter A with coursewares a1 and a2, then chapter B with a null
			// list, gives list [A, a1, a2, B].
			for (CourseCatalog.Chapter chapter : catalog.result) {
				list.add(chapter);
				if (chapter.coursewareList != null) {
					list.addAll(chapter.coursewareList);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows keep their old visibility, so both text views are reset below for every
			// position.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.mulu_item, null);
			}
			TextView tv_chapter = (TextView) convertView.findViewById(R.id.tv_mulu_chapter);
			TextView tv_courseware = (TextView) convertView.findViewById(R.id.tv_mulu_courseware);
			// The row kind is decided per position from the runtime class of the entry.
			boolean isChapter = list.get(position) instanceof CourseCatalog.Chapter;
			tv_chapter.setVisibility(isChapter ? View.VISIBLE : View.GONE);
			tv_courseware.setVisibility(isChapter ? View.GONE : View.VISIBLE);
			if (isChapter) {
				tv_chapter.setText(((CourseCatalog.Chapter) list.get(position)).chapterName);
			} else {
				tv_courseware.setText(((CourseCatalog.Courseware) list.get(position)).coursewareName);
			}
			return convertView;
		}
	}
}
