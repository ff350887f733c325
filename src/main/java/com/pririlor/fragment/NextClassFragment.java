/*
 * Shows a week's course timetable in seven day lists, fetched from the server with weekState "2"
 * and reloaded by swiping down. initView binds the date labels, the day lists and the swipe
 * listener. initData starts the first request and attaches one CouresItemAdapter to each day, each
 * reading its own day list. getData posts the request with uiHandler and code 1001. The handler
 * closes the progress and refresh indicators and passes the reply to parseJson, which on result
 * code "0" copies each day's date and courses into the fields and notifies all seven adapters.
 */
package com.pririlor.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.CourseSchedule;
import com.gallalio.view.MyListview;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;
import com.pririlor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课表
 * 下周课表fragment
 */
public class NextClassFragment extends BaseFragment {
    /**
     * Set in initView and read by getData and the adapters, so initView must run before initData,
     * since getData reads the token and account through it.
     */
    public Context mContext = null;
    /**
     * Sent unchanged as the weekState request parameter on every load; it is protected, so a
     * subclass can change the value before getData runs.
     */
    protected String weekState = "2";

    public MyListview list_monday, list_tuesday, list_wednesday;
    public MyListview list_thursday, list_friday, list_saturday, list_sunday;

    public TextView tv_monday_time, tv_tuesday_time, tv_wednesday_time;
    public TextView tv_thursday_time, tv_friday_time, tv_saturday_time, tv_sunday_time;

    /**
     * 周一所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> monday_schedule_data = new ArrayList<>();
    /**
     * 周二所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> tuesday_schedule_data = new ArrayList<>();
    /**
     * 周三所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> wednesday_schedule_data = new ArrayList<>();
    /**
     * 周四所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> thursday_schedule_data = new ArrayList<>();
    /**
     * 周五所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> friday_schedule_data = new ArrayList<>();
    /**
     * 周六所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> saturday_schedule_data = new ArrayList<>();
    /**
     * 周日所有课程数据
     */
    private List<CourseSchedule.CurrentCourse> sunday_schedule_data = new ArrayList<>();

    /**
     * Each adapter keeps a reference to its day list, so init_schedule_view refills that list in
     * place with clear and addAll rather than assigning a new one, then calls
     * notifyDataSetChanged.
     */
    private CouresItemAdapter mondayAdapter;
    private CouresItemAdapter tuesdayAdapter;
    private CouresItemAdapter wednesdayAdapter;
    private CouresItemAdapter thursdayAdapter;
    private CouresItemAdapter fridayAdapter;
    private CouresItemAdapter saturdayAdapter;
    private CouresItemAdapter sundayAdapter;

    /**
     * Swipe container from the layout; its listener reloads the week, and uiHandler turns its
     * spinner off when the 1001 reply arrives.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_next_class, null);
        refreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.sw_1);
        //时间
        tv_monday_time = (TextView) view.findViewById(R.id.tv_monday_time);
        tv_tuesday_time = (TextView) view.findViewById(R.id.tv_tuesday_time);
        tv_wednesday_time = (TextView) view.findViewById(R.id.tv_wednesday_time);
        tv_thursday_time = (TextView) view.findViewById(R.id.tv_thursday_time);
        tv_friday_time = (TextView) view.findViewById(R.id.tv_friday_time);
        tv_saturday_time = (TextView) view.findViewById(R.id.tv_saturday_time);
        tv_sunday_time = (TextView) view.findViewById(R.id.tv_sunday_time);
        //课程
        list_monday = (MyListview) view.findViewById(R.id.list_monday);
        list_tuesday = (MyListview) view.findViewById(R.id.list_tuesday);
        list_wednesday = (MyListview) view.findViewById(R.id.list_wednesday);
        list_thursday = (MyListview) view.findViewById(R.id.list_thursday);
        list_friday = (MyListview) view.findViewById(R.id.list_friday);
        list_saturday = (MyListview) view.findViewById(R.id.list_saturday);
        list_sunday = (MyListview) view.findViewById(R.id.list_sunday);

        // Stored before setRefrsh and the return, so getData has a context whether it is called
        // from initData or from a swipe.
        mContext = getActivity();
        setRefrsh();
        return view;

    }

    /**
     * Only wires the listener; the spinner started by the swipe stays on until uiHandler handles
     * the reply.
     */
    private void setRefrsh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }
    /**
     * Receives the replies that getData requests with what 1001 and ignores every other code;
     * msg.obj is cast to JSONObject without a check, so it must hold one.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                // Both indicators are stopped before parsing, so they close even when parseJson
                // only shows the error toast or finds no result.
                cancleProgress();
                refreshLayout.setRefreshing(false);
                parseJson((JSONObject) msg.obj);
            }

        }
    };

    @Override
    public void initData() {
        // This progress display is closed only in uiHandler, so it stays until a 1001 reply is
        // handled.
        showProgress(getActivity());
        getData();

        // The adapters are built after getData is called, and init_schedule_view notifies them, so
        // they have to exist before any 1001 message is handled.
        mondayAdapter = new CouresItemAdapter(monday_schedule_data);
        tuesdayAdapter = new CouresItemAdapter(tuesday_schedule_data);
        wednesdayAdapter = new CouresItemAdapter(wednesday_schedule_data);
        thursdayAdapter = new CouresItemAdapter(thursday_schedule_data);
        fridayAdapter = new CouresItemAdapter(friday_schedule_data);
        saturdayAdapter = new CouresItemAdapter(saturday_schedule_data);
        sundayAdapter = new CouresItemAdapter(sunday_schedule_data);
        list_monday.setAdapter(mondayAdapter);
        list_tuesday.setAdapter(tuesdayAdapter);
        list_wednesday.setAdapter(wednesdayAdapter);
        list_thursday.setAdapter(thursdayAdapter);
        list_friday.setAdapter(fridayAdapter);
        list_saturday.setAdapter(saturdayAdapter);
        list_sunday.setAdapter(sundayAdapter);

    }


    /**
     * Maps the reply with Gson into CourseSchedule. A null bean does nothing. Result code "0" with
     * a non-null result fills the timetable, and any other code shows the network-error toast.
     */
    private void parseJson(JSONObject jsonObject) {
        Log.d("tag", jsonObject.toString());
        CourseSchedule courseSchedule = GsonUtil.GsonToBean(jsonObject, CourseSchedule.class);
        if (courseSchedule != null) {
            String resultCode = courseSchedule.getResultCode();
            if (resultCode.equals("0")) {
                CourseSchedule.Result result = courseSchedule.getResult();
                if (result != null) {
                    //课表展示
                    init_schedule_view(result);

                }

            } else {
                ToastUtils.show(getActivity(), " 网络异常");
            }
        }
    }

    /**
     * 课表展示
     * @param result
     */
    private void init_schedule_view(CourseSchedule.Result result) {

        // Result parts A to G map in order to Monday through Sunday. For each part present, an
        // empty date shows "暂无" and a non-empty course list replaces that day's data. A missing
        // part, or a null or empty course list, leaves that day's courses as they were after the
        // previous load.
        if (result != null) {
            if (result.getA() != null) {
                if (!TextUtils.isEmpty(result.getA().getDate())) {
                    tv_monday_time.setText(result.getA().getDate());
                } else {
                    tv_monday_time.setText("暂无");
                }
                // For a Monday part with 3 courses, the list is cleared and gets those 3, and
                // mondayAdapter then reports 3 rows.
                if (result.getA().getCourseScheduleVOList() != null && result.getA().getCourseScheduleVOList().size() > 0) {
                    monday_schedule_data.clear();
                    monday_schedule_data.addAll(result.getA().getCourseScheduleVOList());
                }
            }
            if (result.getB() != null) {
                if (!TextUtils.isEmpty(result.getB().getDate())) {
                    tv_tuesday_time.setText(result.getB().getDate());
                } else {
                    tv_tuesday_time.setText("暂无");

                }
                if (result.getB().getCourseScheduleVOList() != null && result.getB().getCourseScheduleVOList().size() > 0) {
                    tuesday_schedule_data.clear();
                    tuesday_schedule_data.addAll(result.getB().getCourseScheduleVOList());
                }
            }
            if (result.getC() != null) {
                if (!TextUtils.isEmpty(result.getC().getDate())) {
                    tv_wednesday_time.setText(result.getC().getDate());
                } else {
                    tv_wednesday_time.setText("暂无");

                }
                if (result.getC().getCourseScheduleVOList() != null && result.getC().getCourseScheduleVOList().size() > 0) {
                    wednesday_schedule_data.clear();
                    wednesday_schedule_data.addAll(result.getC().getCourseScheduleVOList());
                }
            }
            if (result.getD() != null) {
                if (!TextUtils.isEmpty(result.getD().getDate())) {
                    tv_thursday_time.setText(result.getD().getDate());
                } else {
                    tv_thursday_time.setText("暂无");

                }
                if (result.getD().getCourseScheduleVOList() != null && result.getD().getCourseScheduleVOList().size() > 0) {
                    thursday_schedule_data.clear();
                    thursday_schedule_data.addAll(result.getD().getCourseScheduleVOList());
                }
            }
            if (result.getE() != null) {
                if (!TextUtils.isEmpty(result.getE().getDate())) {
                    tv_friday_time.setText(result.getE().getDate());
                } else {
                    tv_friday_time.setText("暂无");

                }
                if (result.getE().getCourseScheduleVOList() != null && result.getE().getCourseScheduleVOList().size() > 0) {
                    friday_schedule_data.clear();
                    friday_schedule_data.addAll(result.getE().getCourseScheduleVOList());
                }
            }
            if (result.getF() != null) {
                if (!TextUtils.isEmpty(result.getF().getDate())) {
                    tv_saturday_time.setText(result.getF().getDate());
                } else {
                    tv_saturday_time.setText("暂无");

                }
                if (result.getF().getCourseScheduleVOList() != null && result.getF().getCourseScheduleVOList().size() > 0) {
                    saturday_schedule_data.clear();
                    saturday_schedule_data.addAll(result.getF().getCourseScheduleVOList());
                }
            }
            if (result.getG() != null) {
                if (!TextUtils.isEmpty(result.getG().getDate())) {
                    tv_sunday_time.setText(result.getG().getDate());
                } else {
                    tv_sunday_time.setText("暂无");

                }
                if (result.getG().getCourseScheduleVOList() != null && result.getG().getCourseScheduleVOList().size() > 0) {
                    sunday_schedule_data.clear();
                    sunday_schedule_data.addAll(result.getG().getCourseScheduleVOList());
                }
            }
        }
        // All seven adapters are notified even when result is null, which redraws every day list
        // with its current contents.
        mondayAdapter.notifyDataSetChanged();
        tuesdayAdapter.notifyDataSetChanged();
        wednesdayAdapter.notifyDataSetChanged();
        thursdayAdapter.notifyDataSetChanged();
        fridayAdapter.notifyDataSetChanged();
        saturdayAdapter.notifyDataSetChanged();
        sundayAdapter.notifyDataSetChanged();
    }

    /**
     * 请求课程数据
     */
    private void getData() {
        // Each call builds a fresh parameter map and request object. The token and loginAccount
        // are read from shared preferences on every call, defaulting to empty strings.
        Map<String, Object> param = new HashMap<String, Object>();

        String token = SharedPrefsUtil.getValue(mContext, "token", "");
        String loginAccount = SharedPrefsUtil.getValue(mContext, "loginAccount", "");
        param.put("userToken", token);
        param.put("loginAccount", loginAccount);
        param.put("weekState", weekState);
        MyInterfaceIml mTask = new MyInterfaceIml(mContext);
        // The reply comes back to uiHandler with what 1001, which must match the check in
        // handleMessage.
        mTask.requestData(uiHandler, 1001, "https://m.courseapp.example/service/student/course/getCourseSchedule/0", param);

    }

    /**
     * Adapter for one day's courses; it reads the list it was given, so the fragment must change
     * that list in place for updates to show.
     */
    public class CouresItemAdapter extends BaseAdapter {

        private List<CourseSchedule.CurrentCourse> data;
        private List<String> time;

        public CouresItemAdapter(List<CourseSchedule.CurrentCourse> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // An empty day still reports one row, so the list shows one row of the item layout
            // with no course text written into it; a day with 3 courses gives 3 rows.
            return data.size() > 0 ? data.size() : 1;
        }

        @Override
        public Object getItem(int i) {

            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {

            ViewHolder holder = null;

            // Rows are recycled through a ViewHolder kept in the view's tag; only a newly inflated
            // row looks up its five text views.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.anpai_child_item, null);
                initConverView(view, holder);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Course text is written only when the day has courses; for an empty day the single
            // row is returned as inflated or recycled.
            if(data.size()>0){
                setConverView(data.get(i), holder,i);
            }

            return view;
        }

        /**
         * Caches the five text views of one row so a recycled row skips findViewById.
         */
        class ViewHolder {
            private TextView tvName;
            private TextView tvTeacherName;
            private TextView tvTime;
            private TextView tvAddress;
            private TextView tvCouresCount;
        }

        /**
         * Empty name, time, address or teacher fields are shown empty, so a reused row keeps no
         * text of another course. The lesson count is always written; for a course number of 5 it
         * reads "本学期第5节课".
         */
        private void setConverView(CourseSchedule.CurrentCourse currentCourse, ViewHolder holder,int position) {

            if (!TextUtils.isEmpty(currentCourse.getCourseName())) {
                holder.tvName.setText(currentCourse.getCourseName());
            } else {
                holder.tvName.setText("");
            }
            if (!TextUtils.isEmpty(currentCourse.getCourseTime())) {
                holder.tvTime.setText(currentCourse.getCourseTime());
            } else {
                holder.tvTime.setText("");
            }
            if (!TextUtils.isEmpty(currentCourse.getCourseAddress())) {
                holder.tvAddress.setText(currentCourse.getCourseAddress());
            } else {
                holder.tvAddress.setText("");
            }
            if (!TextUtils.isEmpty(currentCourse.getTeacherName())) {
                holder.tvTeacherName.setText(currentCourse.getTeacherName());
            } else {
                holder.tvTeacherName.setText("");
            }
            holder.tvCouresCount.setText("本学期第"+currentCourse.getCourseNum()+"节课");
        }

        /**
         * Must run once for each new row before setConverView, which writes to these holder
         * fields.
         */
        private void initConverView(View view, ViewHolder holder) {
            holder.tvName = (TextView) view.findViewById(R.id.tv_anpai_item_name);
            holder.tvTeacherName = (TextView) view.findViewById(R.id.tv_anpai_item_teacher);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_anpai_item_time);
            holder.tvAddress = (TextView) view.findViewById(R.id.tv_anpai_item_room1);
            holder.tvCouresCount = (TextView) view.findViewById(R.id.tv_anpai_item_term);
        }
    }

}
