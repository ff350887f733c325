/*
 * Shows one course's schedule as a paged list with pull-to-refresh and pull-up load-more. initView
 * reads courseId from the arguments and wires the XListView, and initData builds the adapter and
 * asks for page 1. getData sends the stored token, account, courseId and page parameters through
 * MyInterfaceIml with message code 1002, and mHandler hands the reply to parseJson. parseJson
 * appends rows to the shared list, turns load-more on or off and switches between the list and the
 * empty-state image. onRefresh and onLoadMore reset or advance the page number after a two-second
 * delay and request again, and tapping a row opens CourseWareDetailActivity.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.CourseWareDetailActivity;
import com.gallalio.elication.R;
import com.gallalio.entity.CourseKe;
import com.gallalio.view.XListView;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 安排
 * 
 */
public class AnpaiFragment extends BaseFragment implements Constant, XListView.IXListViewListener {
	private XListView lv_anpai;
	private ImageView iv_remind_re;
	private CouresItemAdapter adapter;
	public final String tag2 = "resultCode";
	public final String tag4 = "(JSONObject) msg.obj";
	/**
	 * Set in initView and used by getData and by the adapter's inflater and intents, so initView
	 * must run before initData.
	 */
	public Context mContext = null;
	private String courseName = ""; // 课程名
	/**
	 * The same list object the adapter reads; parseJson appends to it and onRefresh clears it.
	 */
	private List<CourseKe.HashMapList> list = new ArrayList<>();
	/**
	 * One-based page number sent as pageIndex; onRefresh resets it to 1 and onLoadMore adds 1.
	 */
	private int start = 1; // 页数
	String courseId;
	/**
	 * Stays 0 until a reply carries page info, so a load-more before then sends no request: start
	 * becomes 2 and 2 <= 0 fails.
	 */
	private int pagesCount = 0; // 总页数

	public final int PAGESIZE = 20; // 每页的数

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_anpai, null);
		// The fragment must be created with an arguments bundle whose "courseId" value is a
		// String.
		courseId = (String) getArguments().get("courseId");
		lv_anpai = (XListView) view.findViewById(R.id.lv_anpai);
		iv_remind_re = (ImageView) view.findViewById(R.id.iv_remind_re);
		lv_anpai.setXListViewListener(this);
		// 是否可以加载更多（用户上拉是否出现loading界面）
		lv_anpai.setPullLoadEnable(true);
		mContext = getActivity();
		return view;
	}

	@Override
	public void initData() {
		adapter = new CouresItemAdapter();
		getData();
	}

	/**
	 * The reply arrives later on mHandler as message 1002, not as a return value. pageIndex and
	 * pageSize travel as strings in a nested map, e.g. page 2 of 20 gives
	 * {"pageIndex":"2","pageSize":"20"}.
	 */
	private void getData() {
		Map<String, Object> parames = new HashMap<String, Object>();
		String userToken = SharedPrefsUtil.getValue(mContext, "token", "");
		String loginAccount = SharedPrefsUtil.getValue(mContext, "loginAccount", "");
		parames.put("userToken", userToken);
		parames.put("loginAccount", loginAccount);
		parames.put("courseId", courseId);
		// 分页有关的参数
		Map<String, String> page = new HashMap<String, String>();
		page.put("pageIndex", start + "");
		page.put("pageSize", PAGESIZE + "");
		parames.put("page", page);
		MyInterfaceIml iDataInterface = new MyInterfaceIml(mContext);
		iDataInterface.requestData(mHandler, 1002, head + classSchedule, parames);
	}

	/**
	 * Only resultCode "0" with a non-empty row list shows the list; another code, a null result or
	 * an empty list shows iv_remind_re instead. A null bean leaves both views as they are, and any
	 * exception is printed and ignored. courseName keeps the last non-empty name the server sent.
	 */
	private void parseJson(JSONObject jsonObject) {
		try {
			CourseKe course = GsonUtil.GsonToBean(jsonObject, CourseKe.class);
			if (null != course) {
				if (course.getResultCode().equals("0")) {
					if (course.getResult() != null) {
						if (!TextUtils.isEmpty(course.getResult().getCourseName())) {
							courseName = course.getResult().getCourseName();
						}
						if (course.getResult().getPage() != null) {
							pagesCount = course.getResult().getPage().getPages();
						}

						// Load-more example with PAGESIZE 20 and 3 pages: a full page of 20 rows
						// keeps it on, a last page of 7 rows turns it off, and with a single page
						// it is off whatever the row count.
						if (course.getResult().getHashMapList() != null && course.getResult().getHashMapList().size() > 0) {
							lv_anpai.setVisibility(View.VISIBLE);
							iv_remind_re.setVisibility(View.GONE);
							// 总页数为1
							if (pagesCount == 1) {
								lv_anpai.setPullLoadEnable(false);
							} else if (course.getResult().getHashMapList().size() >= PAGESIZE) {
								// 总页数大于1，并且该页中的信息个数大于等于20
								lv_anpai.setPullLoadEnable(true);
							} else {
								// 除了第一页之后的最后一页，总页数大于1，该页中的信息个数小于20
								lv_anpai.setPullLoadEnable(false);
							}
							// Pages are appended, so a refresh must clear list first or the first
							// page would be shown twice. The adapter holds this same list, and is
							// attached on page 1 only, so a later page keeps the scroll position.
							list.addAll(course.getResult().getHashMapList());
							adapter.setData(list);
							if (start == 1)
								lv_anpai.setAdapter(adapter);
							// Needed on every page because later pages reuse the adapter that is
							// already attached.
							adapter.notifyDataSetChanged();
						} else {
							lv_anpai.setVisibility(View.GONE);
							iv_remind_re.setVisibility(View.VISIBLE);
						}
					} else {
						lv_anpai.setVisibility(View.GONE);
						iv_remind_re.setVisibility(View.VISIBLE);
					}
				} else {
					lv_anpai.setVisibility(View.GONE);
					iv_remind_re.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles only message 1002 and ignores other codes; it is also the Handler that delays the
	 * refresh and load-more runnables.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1002: // 加载数据
				parseJson((JSONObject) msg.obj);
				break;
			}
		};
	};

	/**
	 * Ends both the refresh and the load-more indicator and sets the label shown as the last
	 * refresh time.
	 */
	private void onLoad() {
		lv_anpai.stopRefresh();
		lv_anpai.stopLoadMore();
		lv_anpai.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// After 2000 ms it returns to page 1 and empties the list, so the next parseJson starts
		// from no rows and re-attaches the adapter because start is 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				onLoad();
				getData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// Example with pagesCount 3: from start 2 it asks for page 3, but from start 3 it moves to
		// 4, sends nothing and only stops the indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start++;
				if (start <= pagesCount) {
					getData();
				}
				onLoad();
			}
		}, 2000);
	}

	/**
	 * Reads the list passed to setData by reference, so setData must be called before the ListView
	 * asks for getCount.
	 */
	public class CouresItemAdapter extends BaseAdapter {
		private List<CourseKe.HashMapList> data;

		public void setData(List<CourseKe.HashMapList> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row layout is inflated once and its views are cached in the tag, then reused
			// when the ListView recycles the row.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.anpai_child, null);
				initConverView(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (data.size() > 0) {
				setConverView(data.get(position), holder, position);
			}
			return convertView;
		}

		/**
		 * Empty fields are shown empty, so a recycled row keeps no text of another course.
		 */
		private void setConverView(final CourseKe.HashMapList course, ViewHolder holder, final int i) {
			if (!TextUtils.isEmpty(course.getCourseAddress())) {
				holder.tv_address.setText(course.getCourseAddress());
			} else {
				holder.tv_address.setText("");
			}
			if (!TextUtils.isEmpty(course.getCourseTime())) {
				holder.class_time.setText(course.getCourseTime());
			} else {
				holder.class_time.setText("");
			}
			if (!TextUtils.isEmpty(course.getCourseNumCode())) {
				holder.class_name.setText("本学期第" + course.getCourseNumCode() + "节课");
			} else {
				holder.class_name.setText("");
			}
			// The listener is set again on every bind so a recycled row opens the course it now
			// shows; courseName is read when the row is clicked.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CourseWareDetailActivity.class);
					intent.putExtra("courseName", courseName);
					intent.putExtra("course", course);
					startActivity(intent);
				}
			});
		}

		/**
		 * Holds one row's looked-up views so getView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			private TextView class_name;
			private TextView class_time;
			private TextView tv_address;
			private LinearLayout ll;
		}

		private void initConverView(View convertView, ViewHolder holder) {
			holder.class_name = (TextView) convertView.findViewById(R.id.class_name); // 第几节课
			holder.class_time = (TextView) convertView.findViewById(R.id.class_time); // 时间
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address); // 上课地点
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
		}
	}

}
