/*
 * Drives the messages tab. It shows a header with the class, online and total students, the user's
 * name and avatar, plus up to four message-category rows with unread-count badges. getData
 * requests the home info. That reply (code 1001) hides progress, sends the message-type request
 * and fills the header. The message reply (code 1002) shows or hides each row by position and type
 * code. onResume calls getData again. Clicks open personal info, settings, or
 * MessageDetailActivity with the row's type code and title.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.activities.MessageDetailActivity;
import com.gallalio.activities.PersonalInfo_Activity;
import com.gallalio.activities.SettingActivity;
import com.gallalio.elication.R;
import com.gallalio.entity.HomeEntity;
import com.gallalio.entity.SysMsgBean;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.ImageloaderUtils;
import com.pririlor.utils.NetWorkUtils;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MsgFragment extends BaseFragment implements View.OnClickListener  {

	/**
	 * Clickable category rows. parseJsonMessage sets whether each one is visible.
	 */
	private RelativeLayout rl_courseMsg,rl_systemMsg,rl_testMsg,rl_settings,rl_otherMsg;
	/**
	 * Badge containers for the unread counts, hidden when a count is empty.
	 */
	private RelativeLayout rl_course_total,rl_system_total,rl_test_total,rl_other_total;
    private TextView tv_class,tv_classPerson, user_name, tv_course_total,tv_system_total,tv_test_total,tv_other_total;
    ImageView icon01;
	private Context mContext;
	/**
	 * Page index for the message request. Nothing in this class changes it, so page 1 is always
	 * requested.
	 */
	private  int start=1 ;
	
	/**
	 * Codes 1001 and 1002 must match the codes passed to requestData in getData and rquesetMsg.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				cancleProgress();
				// The message request is chained after the home reply, so one is sent for each
				// home reply that arrives.
				rquesetMsg();
				parseJson((JSONObject) msg.obj);

				break;
			case 1002:
				parseJsonMessage((JSONObject) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View initView() {
		View view =View.inflate(getActivity(), R.layout.fragment_msg, null);
		
		rl_courseMsg = (RelativeLayout) view.findViewById(R.id.rl_courseMsg);
		rl_systemMsg = (RelativeLayout) view.findViewById(R.id.rl_systemMsg);
		rl_testMsg = (RelativeLayout) view.findViewById(R.id.rl_testMsg);
		rl_otherMsg = (RelativeLayout) view.findViewById(R.id.rl_otherMsg);
		rl_settings = (RelativeLayout) view.findViewById(R.id.rl_settings);
		
		rl_course_total = (RelativeLayout) view.findViewById(R.id.rl_course_total);
		rl_system_total = (RelativeLayout) view.findViewById(R.id.rl_system_total);
		rl_test_total = (RelativeLayout) view.findViewById(R.id.rl_test_total);
		rl_other_total = (RelativeLayout) view.findViewById(R.id.rl_other_total);
		
		tv_course_total = (TextView) view.findViewById(R.id.tv_course_total);
		tv_system_total = (TextView) view.findViewById(R.id.tv_system_total);
		tv_other_total = (TextView) view.findViewById(R.id.tv_other_total);
		tv_test_total = (TextView) view.findViewById(R.id.tv_test_total);
		
		
		icon01 = (ImageView) view.findViewById(R.id.iv_msg);
		user_name = (TextView) view.findViewById(R.id.user_name);
		tv_class = (TextView) view.findViewById(R.id.tv_class);
		tv_classPerson = (TextView) view.findViewById(R.id.tv_classPerson);
		mContext = getActivity();
		
		// Only the avatar, the settings row and the four category rows listen for clicks. The
		// badges do not.
		icon01.setOnClickListener(this);
		rl_settings.setOnClickListener(this);
		rl_courseMsg.setOnClickListener(this);
		rl_systemMsg.setOnClickListener(this);
		rl_testMsg.setOnClickListener(this);
		rl_otherMsg.setOnClickListener(this);

		return view;
	}

	@Override
	public void initData() {
		getData();
	}

	private void getData() {
		Map<String, Object> parameter = new HashMap<String, Object>();

		// Missing stored values fall back to empty strings, and the request is still sent.
		String token = SharedPrefsUtil.getValue(mContext,
				"token", "");
		String account = SharedPrefsUtil.getValue(
				mContext, "loginAccount", "");
		parameter.put("userToken", token);
		parameter.put("loginAccount", account);
		new MyInterfaceIml(mContext).requestData(uiHandler, 1001,
				"https://m.course-portal.example/service/student/home/getHomePageInfo/0", parameter);

	}

	private void rquesetMsg(){
		Map<String, Object> parameter = new HashMap<String, Object>();
		String token = SharedPrefsUtil.getValue(mContext,"token","");
		String account =SharedPrefsUtil.getValue(mContext,"loginAccount","");
		parameter.put("userToken", token);
		parameter.put("loginAccount", account);
		// Sends the fixed values accountSource "1" and messageType "0". Paging asks for 10 items
		// at index start, with an empty map placed under "page".
		parameter.put("accountSource", "1");
		parameter.put("messageType", "0");
		HashMap map=new HashMap();
		parameter.put("pageSize", 10);
		parameter.put("pageIndex", start);
		parameter.put("page", map);
		new MyInterfaceIml(mContext).requestData(uiHandler, 1002, "https://m.course-portal.example/service/information/informationTypeList/0", parameter);
	}
	
	private void parseJson(JSONObject response) {
		Log.d("tag", response.toString());
		HomeEntity homeEntity = GsonUtil.GsonToBean(response, HomeEntity.class);
		if (homeEntity != null) {
			// A code other than "0" shows a generic failure toast. A null bean is ignored
			// silently.
			if (homeEntity.getResultCode().equals("0")) {
				init_view_data(homeEntity.getResult());
			} else {
				Toast.makeText(getActivity(), getString(R.string.operate_failure), Toast.LENGTH_SHORT).show();
			}
		}

	}
	private void parseJsonMessage(JSONObject response) {
		Log.d("tag", response.toString());
		SysMsgBean smb = GsonUtil.GsonToBean(response, SysMsgBean.class);
		// A failed reply or an empty list leaves the rows as they were, whether from the layout or
		// from an earlier reply.
		if (smb != null && "0".equals(smb.resultCode)) {
			if(smb.result!=null&&smb.result.size()>0){
				// Entries are read by position: 0 course, 1 system, 2 test, 3 other. A row is
				// shown only when its entry is there and carries the matching type code,
				// otherwise hidden.
				if ("10151001".equals(smb.result.get(0).messageType)) {
					rl_courseMsg.setVisibility(View.VISIBLE);
					// A num of "3" shows the badge with 3. An empty num hides the badge, but the
					// row stays visible.
					if (!TextUtils.isEmpty(smb.result.get(0).num)) {
						rl_course_total.setVisibility(View.VISIBLE);
						tv_course_total.setText(smb.result.get(0).num);
					}else{
						rl_course_total.setVisibility(View.GONE);
					}
					
				}else{
					rl_courseMsg.setVisibility(View.GONE);
				}
				
				// The size check keeps get(1) in range. For example, with only 2 entries, at most
				// the course and system rows show, and the test and other rows are hidden.
				if (smb.result.size() > 1 && "10151002".equals(smb.result.get(1).messageType)) {
					rl_systemMsg.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(smb.result.get(1).num)) {
						rl_system_total.setVisibility(View.VISIBLE);
						tv_system_total.setText(smb.result.get(1).num);
					}else{
						rl_system_total.setVisibility(View.GONE);
					}
				}else{
					rl_systemMsg.setVisibility(View.GONE);
				}
				
				if (smb.result.size() > 2 && "10151003".equals(smb.result.get(2).messageType)) {
					rl_testMsg.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(smb.result.get(2).num)) {
						rl_test_total.setVisibility(View.VISIBLE);
						tv_test_total.setText(smb.result.get(2).num);
					}else{
						rl_test_total.setVisibility(View.GONE);
					}
				}else{
					rl_testMsg.setVisibility(View.GONE);
				}
				
				
				if (smb.result.size() > 3 && "10151004".equals(smb.result.get(3).messageType)) {
					rl_otherMsg.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(smb.result.get(3).num)) {
						rl_other_total.setVisibility(View.VISIBLE);
						tv_other_total.setText(smb.result.get(3).num);
					}else{
						rl_other_total.setVisibility(View.GONE);
					}
				}else{
					rl_otherMsg.setVisibility(View.GONE);
				}
			}
		}
		
	}
	public void init_view_data(HomeEntity.HomeResult result) {
		// A null class name clears the text, so stale data from an earlier load is not kept.
		if(result.getStudentVO().getClassName() !=null){
			tv_class.setText(result.getStudentVO().getClassName());
		}else{
			tv_class.setText("");
		}
		// The ratio shows only when both counts are nonzero. For example, 5 online of 30 shows
		// "5/30", while 0 of 30 shows nothing.
		if (result.getOnlineStudentNum() == 0 || result.getTotalStudentNum() ==0 ) {
			tv_classPerson.setText("");
		}else{
			tv_classPerson.setText(result.getOnlineStudentNum()+"/"+result.getTotalStudentNum());
		}
		// An empty or null name clears the field instead of keeping the old value.
		if (!TextUtils.isEmpty(result.getStudentVO().getName())) {
			user_name.setText(result.getStudentVO().getName());
		}else{
			user_name.setText("");
		}
		
		
		// Loads the avatar from the head-portrait value into icon01, passing the icon01 drawable
		// as the third argument.
		ImageloaderUtils.showImgaeWithPh1(result.getStudentVO().getHeadPortrait(),icon01,R.drawable.icon01);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_msg:
			// Personal info opens only when a network connection is reported. Otherwise a toast
			// asks the user to check the network.
			if(NetWorkUtils.isNetworkConnected(mContext)){
			Intent it = new Intent(getActivity(),
					PersonalInfo_Activity.class);
			getActivity().startActivity(it);
		}else{
			Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
		}
			break;
		case R.id.rl_settings:
			Intent it2 = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(it2);
			break;
		// Each category row sends the same type code that parseJsonMessage checks for that row,
		// plus a title, so codes must stay in step in both places.
		case R.id.rl_courseMsg:
			Intent msgInt=new Intent(mContext, MessageDetailActivity.class);
			msgInt.putExtra("messageType", "10151001");
			msgInt.putExtra("messageTypeName", "课程消息");
			startActivity(msgInt);
			break;
		case R.id.rl_systemMsg:
			Intent msgInt2=new Intent(mContext, MessageDetailActivity.class);
			msgInt2.putExtra("messageType", "10151002");
			msgInt2.putExtra("messageTypeName", "系统消息");
			startActivity(msgInt2);
			break;
		case R.id.rl_testMsg:
			Intent msgInt3=new Intent(mContext, MessageDetailActivity.class);
			msgInt3.putExtra("messageType", "10151003");
			msgInt3.putExtra("messageTypeName", "考试消息");
			startActivity(msgInt3);
			break;
		case R.id.rl_otherMsg:
			Intent msgInt4=new Intent(mContext, MessageDetailActivity.class);
			msgInt4.putExtra("messageType", "10151004");
			msgInt4.putExtra("messageTypeName", "招聘消息");
			startActivity(msgInt4);
			break;
			
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		getData();
	}
}
