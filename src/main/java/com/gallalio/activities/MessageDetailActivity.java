/*
 * Lists the messages of one type. onCreate reads the type and its display name from the intent,
 * sets up the list and requests the first page. The reply reaches mHandler as message 1001
 * carrying a JSONObject, parseJson appends the parsed Result items to the shared list, and the
 * adapter draws rows from that list. Tapping a row opens MessageMoreActivity with that row's pid,
 * the type name and the whole Result.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.MessageListBean;
import com.gallalio.entity.Result;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 某一类消息的列表, 点击一条打开消息详情
 */
public class MessageDetailActivity extends Activity implements View.OnClickListener, Constant {

	private ListView lv_message;
	private String messageType;
	private String messageTypeName;
	private List<Result> list = new ArrayList<Result>();
	private MyAdapter adapter;

	/**
	 * This Handler is bound to the thread that creates it, here the main thread, so parseJson may
	 * update the adapter; 1001 must match the what passed in getData.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				parseJson((JSONObject) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_detail);
		AppManager.getAppManager().addActivity(this);
		// The type goes to the server, while the name only titles this screen and is handed on to
		// the detail screen.
		messageType = getIntent().getStringExtra("messageType");
		messageTypeName = getIntent().getStringExtra(Normally.MESSAGETYPENAME);
		((TextView) findViewById(R.id.tv_message_title)).setText(messageTypeName);
		findViewById(R.id.iv_message_back).setOnClickListener(this);
		lv_message = (ListView) findViewById(R.id.lv_message);
		adapter = new MyAdapter();
		lv_message.setAdapter(adapter);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MessageDetailActivity.this, MessageMoreActivity.class);
				intent.putExtra(Normally.PID, list.get(position).pid);
				intent.putExtra(Normally.MESSAGETYPENAME, messageTypeName);
				intent.putExtra(Normally.RESULT, list.get(position));
				startActivity(intent);
			}
		});
		getData();
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userToken", SharedPrefsUtil.getValue(this, "token", ""));
		map.put("loginAccount", SharedPrefsUtil.getValue(this, "loginAccount", ""));
		map.put("messageType", messageType);
		// Paging is a nested map of strings; getData runs only from onCreate, so only page
		// DEFUL_PAGE_INDEX is fetched.
		Map<String, String> page = new HashMap<String, String>();
		page.put("pageIndex", DEFUL_PAGE_INDEX + "");
		page.put("pageSize", DEFUL_PAGE_SIZE);
		map.put("page", page);
		new MyInterfaceIml(this).requestData(mHandler, 1001, head + informationListByType, map);
	}

	private void parseJson(JSONObject jsonObject) {
		MessageListBean bean = GsonUtil.GsonToBean(jsonObject, MessageListBean.class);
		// A null bean, a code other than "0" or a null list leaves the list as it was, with no
		// message to the user.
		if (bean != null && "0".equals(bean.resultCode) && bean.result != null) {
			// Items are appended rather than replacing old ones, and notifyDataSetChanged must
			// follow for the ListView to redraw.
			list.addAll(bean.result);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_message_back) {
			finish();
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
			// A recycled row is reused as it is and only a missing one is inflated; both text
			// views are set again every time.
			if (convertView == null) {
				convertView = View.inflate(MessageDetailActivity.this, R.layout.message_detail_item, null);
			}
			Result result = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_message_item_title)).setText(result.title);
			((TextView) convertView.findViewById(R.id.tv_message_item_time)).setText(result.sendTimeDate + " " + result.sendTimeTime);
			return convertView;
		}
	}
}
