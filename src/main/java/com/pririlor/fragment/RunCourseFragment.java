/*
 * Shows a searchable, paged list of courses with status NEW in an XListView that supports
 * pull-to-refresh and load-more. getData sends the token, account, status, optional course-name
 * filter and page index. mHandler passes the 1002 reply to parseJson, which stores the page count
 * and hands the courses to init_course_view. The fields start and pagesCount hold the paging state
 * shared by the search button, refresh and load-more; start goes back to 1 before each fresh
 * query. Tapping a row opens CourseDetailsActivity with that course's id, name, cover picture and
 * type.
 */
package com.pririlor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.activities.CourseDetailsActivity;
import com.gallalio.elication.R;
import com.gallalio.entity.Course_List;
import com.gallalio.view.XListView;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.ProgressUtils;
import com.pririlor.utils.SharedPrefsUtil;
import com.pririlor.utils.StringUtils;
import com.pririlor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程列表Fragment,支持搜索和分页加载
 */
public class RunCourseFragment extends BaseFragment implements XListView.IXListViewListener{

    private XListView lv_fr_run;

    private EditText edt_class_name;
    private TextView tv_query;

    /**
     * Set in initView and needed by getData and the progress helper, so initView must run before
     * initData.
     */
    private Context mContext;

    /**
     * Search text sent as courseName; it stays null until the first search and keeps its value for
     * later refreshes and load-more requests.
     */
    private String courseName;
    /**
     * courseStatus is sent as a request parameter and type as the detail screen's type extra; both
     * are protected, so a subclass can change them.
     */
    protected String courseStatus = "NEW", type = "run";

    private ImageView iv_remind_re;
    /**
     * All loaded pages joined in order. MyAdapter reads it directly, so it is changed only in
     * place and each change is followed by notifyDataSetChanged.
     */
    private List<Course_List.CourseInfoList> list=new ArrayList<>();
    private MyAdapter adapter;
    private ProgressDialog pb;

    /**
     * start is the 1-based page index for the next request; pagesCount is the total page count
     * from the last reply and stays 0 until one arrives.
     */
    private int start=1;
    private int pagesCount=0;

    ProgressUtils progressUtils;

    @Override
    public View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_runcourse, null);
        lv_fr_run = (XListView) view.findViewById(R.id.lv_fr_run);
        iv_remind_re = (ImageView) view.findViewById(R.id.iv_remind_re);
        edt_class_name = (EditText) view.findViewById(R.id.edt_class_name);
        tv_query = (TextView) view.findViewById(R.id.tv_query);
        mContext = getActivity();
        progressUtils=new ProgressUtils(mContext,pb);
        return view;
    }
    /**
     * Handles only what 1002, the code passed in getData, closing the progress dialog opened there
     * and parsing msg.obj as a JSONObject.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                progressUtils.cancleProgress();
                parseJson((JSONObject) msg.obj);
            }
        }
    };

    @Override
    public void initData() {
       // The request is sent before the adapter exists; init_course_view notifies adapter, so it
       // must be set before the 1002 reply is handled.
       getData();
        adapter=new MyAdapter();
         /*
         * 设置能下拉、上拉刷新
         */
        lv_fr_run.setXListViewListener(this);
        lv_fr_run.setPullLoadEnable(true);
        lv_fr_run.setAdapter(adapter);
        //课程列表的每个点击事件
        lv_fr_run.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), CourseDetailsActivity.class);
                // The clicked position is reduced by one before indexing list, so position 1 opens
                // list entry 0; the course id is sent as a string.
                intent.putExtra("courseId",list.get(i-1).getCourseId()+"");
                intent.putExtra("courseName",list.get(i-1).getCourseName());
                // A course without pic1 gets a fixed default cover URL, so the detail screen
                // always receives a pic extra.
                if(StringUtils.isStrEmpty(list.get(i-1).getPic1())){
                    intent.putExtra("pic", "http://static.courseapp.example/img/fengmian.png");
                }else{
                    intent.putExtra("pic",list.get(i-1).getPic1());
                }
                intent.putExtra("type",type);
                startActivity(intent);
            }
        });
        //搜索
        tv_query.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A new search trims the input and restarts at page 1, so its reply replaces the
                // list instead of adding to it.
                courseName=edt_class_name.getText().toString().trim();
                start=1;
                getData();
            }
        });

    }
    private void getData() {

        // Every request shows the progress dialog; mHandler closes it when the 1002 reply arrives.
        progressUtils.showProgerss();
        Map<String, Object> param = new HashMap<>();
        String token = SharedPrefsUtil.getValue(mContext, "token", "");
        String loginAccount = SharedPrefsUtil.getValue(mContext, "loginAccount", "");
        param.put("userToken", token);
        param.put("loginAccount", loginAccount);
        param.put("courseStatus",courseStatus);
        param.put("courseName",courseName);
        // Paging goes in a nested page map with string values; pageSize 20 must match the 20 in
        // init_course_view that decides whether more pages may follow.
        Map<String, String> page = new HashMap<>();
        page.put("pageIndex",start+"");
        page.put("pageSize","20");
        param.put("page", page);
        MyInterfaceIml mTask = new MyInterfaceIml(mContext);
        mTask.requestData(mHandler, 1002, "https://m.courseapp.example/service/student/course/getCourseListInfo/0 ", param);

    }
    /**
     * A result code other than "0" changes nothing on screen. A null bean, a null result or a null
     * course list hides the list and shows the reminder image.
     */
    private void parseJson(JSONObject jsonObject) {
        Log.d("van",jsonObject.toString());
        Course_List model = GsonUtil.GsonToBean(jsonObject, Course_List.class);
        if (model != null) {
            String resultCode = model.getResultCode();
            if (resultCode.equals("0")) {
                Course_List.Result result = model.getResult();
                if (result != null) {
                    // pagesCount is updated before init_course_view runs, because that method
                    // reads it to decide whether load-more stays on.
                    if(result.getPage()!=null){
                        pagesCount=result.getPage().getPages();
                    }

                    if (result.getCourseInfoList() != null )
                    {
                        init_course_view(result.getCourseInfoList());
                        // An empty page 1 (a search with no match) empties the list in
                        // init_course_view; an empty later page changes nothing. The reminder
                        // image shows only when the list itself is empty.
                        if (list.size() == 0) {
                            lv_fr_run.setVisibility(View.GONE);
                            iv_remind_re.setVisibility(View.VISIBLE);
                        } else {
                            lv_fr_run.setVisibility(View.VISIBLE);
                            iv_remind_re.setVisibility(View.GONE);
                        }
                    }
                    else {
                        lv_fr_run.setVisibility(View.GONE);
                        iv_remind_re.setVisibility(View.VISIBLE);
                    }
                }else{
                    lv_fr_run.setVisibility(View.GONE);
                    iv_remind_re.setVisibility(View.VISIBLE);
                }
            }
        }else {
            lv_fr_run.setVisibility(View.GONE);
            iv_remind_re.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Page 1 replaces the list, also when it is empty; later pages append to it. Loading more
     * stays on only while pages are full and more than one page exists. With 45 courses and 3
     * pages, pages 1 and 2 return 20 each and keep it on; page 3 returns 5 and turns it off.
     */
    private void init_course_view(List<Course_List.CourseInfoList> courseInfoList) {
        if(courseInfoList!=null&&courseInfoList.size()>0){
            if(start==1){
                list.clear();
            }
            if(pagesCount==1){
                lv_fr_run.setPullLoadEnable(false);
            }else{
                if(courseInfoList.size()>=20){
                    lv_fr_run.setPullLoadEnable(true);
                }else{
                    lv_fr_run.setPullLoadEnable(false);
                }
            }
            list.addAll(courseInfoList);
            adapter.notifyDataSetChanged();
        }else if(start==1){
            list.clear();
            adapter.notifyDataSetChanged();
        }
    }
    public class ViewHolder {

        private TextView tv_item_course_name;
        private TextView tv_item_course_teacher;
        private TextView tv_study;
        private ImageView iv_item_book;
        private ImageView iv_item_course_teacher;
    }
    /**
     * Builds rows straight from list, so positions match list indexes; getCount is 0 when list is
     * empty.
     */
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

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.run_course_item, null);
                holder.iv_item_book = (ImageView) convertView.findViewById(R.id.iv_item_book);
                holder.tv_item_course_name = (TextView) convertView.findViewById(R.id.tv_item_course_name);
                holder.iv_item_course_teacher = (ImageView) convertView.findViewById(R.id.iv_item_course_teacher);
                holder.tv_item_course_teacher = (TextView) convertView.findViewById(R.id.tv_item_course_teacher);
                holder.tv_study = (TextView) convertView.findViewById(R.id.tv_study);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row image comes from pic3, while a click sends pic1 to the detail screen.
            Utils.setImgView4Url(getContext(), holder.iv_item_book,list.get(position).getPic3());
            // Empty names and teachers are set to the empty string, so a recycled row keeps no
            // text from another course.
            if (! TextUtils.isEmpty(list.get(position).getCourseName())){
                holder.tv_item_course_name.setText(list.get(position).getCourseName());
            }else {
                holder.tv_item_course_name.setText("");
            }
            if (! TextUtils.isEmpty(list.get(position).getTeacherName())){
                holder.tv_item_course_teacher.setText(list.get(position).getTeacherName());
            } else {
                holder.tv_item_course_teacher.setText("");
            }

            holder.iv_item_course_teacher.setBackgroundResource(R.drawable.teacher);

            return convertView;
        }
    }
    /**
     * Stops the XListView's refresh and load-more indicators and labels the refresh time "刚刚". It
     * runs before each delayed request is sent, not when the reply arrives.
     */
    private void onLoad() {
        lv_fr_run.stopRefresh();
        lv_fr_run.stopLoadMore();
        lv_fr_run.setRefreshTime("刚刚");
    }
    /**
     * Pull-to-refresh callback from XListView; it reloads from page 1 with the current search
     * text.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                       // After a 2 second delay, paging goes back to page 1 and the list is
                       // emptied (and the adapter told) before requesting, so the reply replaces
                       // the list instead of adding to it.
                       start=1;
                       list.clear();
                       adapter.notifyDataSetChanged();
                       onLoad();
                       getData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // After 2 seconds, start moves to the next page, and a request goes out only while start
        // is within pagesCount. With pagesCount 3 and start 3, start becomes 4 and nothing is
        // requested. start goes back to 1 only on a refresh or a search.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                start++;
                onLoad();
                if(start<=pagesCount){
                    getData();
                }
            }
        }, 2000);
    }
}
