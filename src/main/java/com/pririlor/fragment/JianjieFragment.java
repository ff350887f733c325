/*
 * Shows one course's details. initView inflates the layout, caches the five text views and stores
 * the activity as mContext. initData reads the "courseId" argument and requests the course detail
 * with the stored token and account. The reply comes back on mHandler with code 1002, which hides
 * the progress indicator and passes the JSON to parseJson. parseJson fills the views only when
 * resultCode is "0" and a result is present.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.CourseDetail;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JianjieFragment extends BaseFragment implements Constant {

	String courseId;
    /**
     * Filled by init_CourseDetial, and only after initView has bound them.
     */
    private TextView tv_courseName,tv_courseTeacher,tv_courseNum,tv_examTypeName,tv_courseDescName; 
    private Context mContext;
    

	/**
	 * Runs on the thread that created the fragment. Code 1002 must match the code getData passes
	 * to requestData, or the reply is dropped.
	 */
	Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1002) {
               cancleProgress();
                parseJson((JSONObject) msg.obj);
            }
        };
    };
    

	@Override
	public View initView() {
		View view = View.inflate(getActivity(), R.layout.fragment_jianjie, null);
		
		tv_courseName = (TextView) view.findViewById(R.id.tv_courseName);
		tv_courseTeacher = (TextView) view.findViewById(R.id.tv_courseTeacher);
		tv_courseNum = (TextView) view.findViewById(R.id.tv_courseNum);
		tv_examTypeName = (TextView) view.findViewById(R.id.tv_examTypeName);
		tv_courseDescName = (TextView) view.findViewById(R.id.tv_courseDescName);
		
		// getData reads shared preferences through mContext, so it relies on this assignment
		// having run.
		mContext = getActivity();
		
		return view;
	}

	@Override
	public void initData() {
		// The fragment needs an argument bundle with a "courseId" entry; its value is sent to the
		// server unchanged.
		courseId = (String) getArguments().get("courseId");
		getData();
	}
	
    private void getData(){
        try {
            Map<String, Object> parameter = new HashMap<String, Object>();

            // A missing token or account falls back to an empty string, and the request is still
            // sent.
            String token = SharedPrefsUtil.getValue(mContext,"token","");
            String account =SharedPrefsUtil.getValue(mContext,"loginAccount","");
            parameter.put("userToken", token);
            parameter.put("loginAccount", account);
            parameter.put("courseId", courseId);
            new MyInterfaceIml(mContext).requestData(mHandler, 1002, "https://m.course-portal.example/service/student/course/getCourseDetail/0 ", parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseJson(JSONObject response) {
        Log.d("tag",response.toString());
        CourseDetail mDetail = GsonUtil.GsonToBean(response, CourseDetail.class);
        // Any resultCode other than "0", or a null result, leaves the views untouched and shows no
        // message.
        if (mDetail.getResultCode().equals("0")) {
			if(mDetail.getResult() != null){
				init_CourseDetial(mDetail.getResult());
			}
		}

    }
    
	public void init_CourseDetial(CourseDetail.Result result) {
		// Empty or null fields keep whatever text the layout already held.
		if (!TextUtils.isEmpty(result.getCourseName())) {
			tv_courseName.setText(result.getCourseName());
		}
		if (!TextUtils.isEmpty(result.getCourseTeacher())) {
			tv_courseTeacher.setText(result.getCourseTeacher());
		}
		if (!TextUtils.isEmpty(result.getExamType())) {
			tv_examTypeName.setText(result.getExamType());
		}
		// The lesson count is set every time, with a suffix appended. For example, a count of 12
		// shows "12个课次".
		tv_courseNum.setText(result.getCourseNum() + "个课次");
		if (!TextUtils.isEmpty(result.getCourseDesc())) {
			tv_courseDescName.setText(result.getCourseDesc());
		}
	}
}
