/*
 * Shows a student the result of a finished homework or exam task. onCreate reads the task id and
 * exam type from the launching Intent, builds the layout and posts a request whose reply comes
 * back to mHandler with what 1002. parseJson maps that JSON to CompletedCommonTask and then either
 * fills the page through init_data or, on result code -88, shows a dialog that closes the page. An
 * empty exam type selects homework mode: a per-question list from MyAdapter and a bar chart from
 * HistogramView, both reading the activity's questionResultList and tit fields. Any other exam
 * type shows only the grade panel with name, times and score.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.CompletedCommonTask;
import com.gallalio.view.MyListview;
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
 * Describe:(学生查看考试/作业结果页面)
 */
public class LookCommonActivity extends Activity implements Constant, View.OnClickListener{
    private String examType;
    private String taskId;
    private ImageView iv_result_back;
    private TextView tv_result_name;
    private LinearLayout ll_char;
    private MyListview lv_result;
    private MyAdapter adapter;
    private TextView tv_corr;

    private RelativeLayout rl_grade;
    private TextView tv_name;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private HistogramView histogramView;
    private TextView tv_grade;
    private LinearLayout ll_de;

    /**
     * Index i labels the bar drawn for tit[i], so these labels must keep the same length and order
     * as the array built in init_data.
     */
    private String[] xvalue = {"满分", "得分", "总题数", "答对数"};// 横轴对应每条柱形图的标题
    /**
     * Shared by the adapter, the row click listener and init_data; init_data only appends to it
     * and never clears it.
     */
    private List<CompletedCommonTask.QuestionResultList> questionResultList = new ArrayList<>();//题目列表

    /**
     * Built during construction on the main thread, so replies are handled there and can touch
     * views. Only what 1002 is handled, and msg.obj is cast to JSONObject without a check.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {//作业
                parseJson((JSONObject)msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_look_common);
        AppManager.getAppManager().addActivity(this);
        initView();
        // Both extras must be read before getData runs, because getData sends taskId and
        // judgeResult and init_data branch on examType.
        taskId = getIntent().getStringExtra(Normally.TASKID);//作业码
        examType = getIntent().getStringExtra(Normally.EXAMTYPE);//为空时为作业结果，否则为考试结果
        // The adapter is created after the request is sent. This works as long as the reply
        // arrives through the handler's message queue, which cannot run before onCreate returns
        // and the adapter exists.
        getData();//获取分数信息
        adapter = new MyAdapter(LookCommonActivity.this);
        iv_result_back.setOnClickListener(this);
        judgeResult();
        lv_result.setAdapter(adapter);
    }

    /**寻找定义的值*/
    private void initView() {
        iv_result_back = (ImageView) findViewById(R.id.iv_result_back);
        tv_result_name = (TextView) findViewById(R.id.tv_result_name);
        ll_char = (LinearLayout) findViewById(R.id.ll_char);
        lv_result = (MyListview) findViewById(R.id.lv_result);
        tv_corr = (TextView) findViewById(R.id.tv_corr);

        rl_grade = (RelativeLayout)findViewById(R.id.rl_grade);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_start_time = (TextView)findViewById(R.id.tv_start_time);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        tv_grade = (TextView)findViewById(R.id.tv_grade);
        ll_de = (LinearLayout)findViewById(R.id.ll_de);
    }

    /**判断是作业结果页面还是考试结果*/
    private void judgeResult() {
        // Null or empty examType both mean homework; only homework rows get a click listener that
        // opens the question detail.
        if (TextUtils.isEmpty(examType)) {//作业结果
            rl_grade.setVisibility(View.GONE);
            ll_char.setVisibility(View.VISIBLE);
            tv_corr.setVisibility(View.VISIBLE);
            ll_de.setVisibility(View.VISIBLE);
            lv_result.setVisibility(View.VISIBLE);

            lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Highlights the tapped row, then opens the detail page. The question id,
                    // serial number and list size are sent as strings by joining them to "".
                    adapter.changeState(position);
                    Intent intent = new Intent(LookCommonActivity.this, QuestionDetailActivity.class);
                    intent.putExtra(Normally.QUESTIONID, "" + questionResultList.get(position).getQuestionId());
                    intent.putExtra(Normally.SERIALNUMBER, "" + questionResultList.get(position).getSerialNumber());
                    intent.putExtra(Normally.SIZE, "" + questionResultList.size());
                    startActivity(intent);
                }
            });
        } else {
            rl_grade.setVisibility(View.VISIBLE);
            ll_char.setVisibility(View.GONE);
            tv_corr.setVisibility(View.GONE);
            ll_de.setVisibility(View.GONE);
            lv_result.setVisibility(View.GONE);
        }
    }

    /**请求结果数据*/
    private void getData() {
        Map<String, Object> mapParams = new HashMap<String, Object>();
        // Both values default to "" when nothing is stored, and the request is still sent with
        // them.
        String userToken = SharedPrefsUtil.getValue(this, "token", "");
        String loginAccount = SharedPrefsUtil.getValue(this, "loginAccount", "");
        mapParams.put(Normally.USERTOKEN, userToken);//用户登陆凭证
        mapParams.put(Normally.LOGINACCOUNT, loginAccount);//账号
        mapParams.put(Normally.TASKID, taskId);//作业码
        MyInterfaceIml myRequest = new MyInterfaceIml(LookCommonActivity.this);//（获取网络参数的类）
        String url = "https://m.school-portal.example/service/student/task/queryCompletedCommonTask/0";//地址
        // The what value 1002 must match the check in mHandler, or the reply is ignored.
        myRequest.requestData(mHandler, 1002, url, mapParams);//发送请求
    }

    //解析并封装
    private void parseJson(JSONObject jsonObject) {
        Log.d("s", jsonObject.toString());
        CompletedCommonTask completedCommonTask = GsonUtil.GsonToBean(jsonObject,CompletedCommonTask.class);
        if(completedCommonTask != null){
            // Code "0" is success, but the result body may still be absent, in which case nothing
            // on the page changes.
            if (completedCommonTask.getResultCode().equals("0")) {
                if (completedCommonTask.getResult() != null) {
                    init_data(completedCommonTask.getResult());
                }
            }
            // Code -88 shows the server's message in a dialog that closes the page; an empty
            // message shows nothing and the page stays open.
            if("-88".equals(completedCommonTask.getResultCode())){
                if(!TextUtils.isEmpty(completedCommonTask.getResultMsg())){
                    showDialog(completedCommonTask.getResultMsg());
                }
            }

        }
    }

    /**
     * Bar values in xvalue order. It stays null until init_data runs in homework mode, and onDraw
     * checks for that before drawing bars.
     */
    public int[] tit;
    public void init_data(CompletedCommonTask.Result result) {
        if (result.getQuestionResultList() != null)
            questionResultList.addAll(result.getQuestionResultList());
        Log.d("", questionResultList.toString());
        adapter.notifyDataSetChanged();

        String scoreStr = result.getTotalScore();
        String paperStr = result.getTextPaperScore();
        // Missing or blank score strings count as 0. For example, " " trims to empty and gives 0,
        // while "85" gives 85.
        int score = 0, paperScore = 0;
        if (TextUtils.isEmpty(examType)) {
            if(scoreStr != null && !scoreStr.trim().isEmpty()){
                score = Integer.parseInt(scoreStr);
            }
            if(paperStr != null && !paperStr.trim().isEmpty()){
                paperScore = Integer.parseInt(paperStr);
            }

            // For instance, total score "85", paper score "100", 20 questions and 17 correct give
            // tit = {85, 100, 20, 17}.
            tit = new int[]{score, paperScore, result.getTotalNum(), result.getCorrectNum()};
            // The chart is only created once data has arrived, and each call adds a new chart view
            // to ll_char.
            histogramView = new HistogramView(LookCommonActivity.this);
            ll_char.addView(histogramView);
        } else {
            // In exam mode the paper score string is shown as the grade as is, with no number
            // parsing.
            if (!TextUtils.isEmpty(paperStr)) {
                tv_grade.setText(paperStr);
            }
            if (!TextUtils.isEmpty(result.getStartTime())) {
                tv_start_time.setText("开始时间:" + result.getStartTime());
            }
            if (!TextUtils.isEmpty(result.getEndTime())) {
                tv_end_time.setText("结束时间:" + result.getEndTime());
            }
            if (!TextUtils.isEmpty(result.getTextPaperName())) {
                tv_name.setText("考试名称:"+result.getTextPaperName());
            }
        }
    }

    /**提示框，点击确定后关闭页面*/
    public void showDialog(String message){
        // The dialog's only button finishes the activity, so this is used for replies after which
        // the page cannot continue.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_result_back://返回
                finish();
                break;
        }
    }

    /**
     * Builds one row per entry of questionResultList. lastPosition holds the highlighted row, and
     * its start value of -1 matches no row.
     */
    public class MyAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater layoutInflater;
        public int lastPosition = -1;

        public MyAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return questionResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return questionResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.look_commont_item, null);
                vh.ll_result_item = (LinearLayout) convertView.findViewById(R.id.ll_result_item);
                vh.tv_answer = (TextView) convertView.findViewById(R.id.tv_answer);
                vh.tv_ok_answer = (TextView) convertView.findViewById(R.id.tv_ok_answer);
                vh.tv_quest = (TextView) convertView.findViewById(R.id.tv_quest);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_quest.setText("" + questionResultList.get(position).getSerialNumber());
            // Exam rows hide the correct answer, always use the right-answer colour, and alternate
            // the two backgrounds by even and odd position.
            if (!TextUtils.isEmpty(examType)) {//考试
                vh.tv_ok_answer.setVisibility(View.GONE);
                vh.tv_answer.setText(questionResultList.get(position).getChoosedAnswer());
                vh.tv_answer.setTextColor(getResources().getColor(R.color.rig));
                if (position % 2 == 0) {
                    vh.ll_result_item.setBackgroundResource(R.drawable.ll1);
                } else {
                    vh.ll_result_item.setBackgroundResource(R.drawable.ll2);
                }
            } else {//作业
                vh.tv_ok_answer.setVisibility(View.VISIBLE);
                // A question result of "错" shows the chosen answer in the wrong colour. Any other
                // value shows it in the right colour. No chosen answer shows none.
                vh.tv_answer.setText("");
                // Clearing the text first matters because convertView may be a recycled row that
                // still shows another question's answer; the text colour is not reset and only
                // changes when an answer is set.
                if (questionResultList.get(position).getQuestionResult().equals("错")) {
                    if(questionResultList.get(position).getChoosedAnswer()!=null){
                        vh.tv_answer.setText(questionResultList.get(position).getChoosedAnswer());
                        vh.tv_answer.setTextColor(getResources().getColor(R.color.wro));
                    }
                } else {
                    if(questionResultList.get(position).getChoosedAnswer()!=null){
                        vh.tv_answer.setText(questionResultList.get(position).getChoosedAnswer());
                        vh.tv_answer.setTextColor(getResources().getColor(R.color.rig));
                    }

                }
                // The correct answer is shown only when the server sent one.
                if(questionResultList.get(position).getCorrectAnswer()!=null){
                    vh.tv_ok_answer.setText(questionResultList.get(position).getCorrectAnswer());
                }
                // The selected row gets a solid colour instead of its even or odd background.
                // Every row checks this on each redraw, so only one row is highlighted at a time.
                if (lastPosition == position) {
                    vh.ll_result_item.setBackgroundColor(Color.parseColor("#285553"));
                } else if (position % 2 == 0) {
                    vh.ll_result_item.setBackgroundResource(R.drawable.ll1);
                } else {
                    vh.ll_result_item.setBackgroundResource(R.drawable.ll2);
                }
            }
            return convertView;
        }

        /**
         * Records the tapped row and redraws the whole list, so the row highlighted before goes
         * back to its normal background.
         */
        public void changeState(int position) {
            lastPosition = position;
            notifyDataSetChanged();
        }

    }

    /**
     * Per-row cache of the child views, held as the row view's tag.
     */
    private class ViewHolder {
        private LinearLayout ll_result_item;
        private TextView tv_quest;
        private TextView tv_answer;
        private TextView tv_ok_answer;
    }

    //图表
    public class HistogramView extends View {
        private HistogramAnimation ani;
        private int[] progress = new int[]{2000, 5000};

        public HistogramView(Context context) {
            super(context);
            init();
        }

        public HistogramView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private Paint xLinePaint;
        private Paint titlePaint;
        private Paint paint;
        private Bitmap bitmap;
        private Bitmap bitmap1;
        private String[] ySteps;

        private void init() {
            ani = new HistogramAnimation();
            ani.setDuration(2000);
            xLinePaint = new Paint();
            titlePaint = new Paint();
            paint = new Paint();
            xLinePaint.setColor(Color.DKGRAY);
            titlePaint.setColor(Color.BLACK);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhuxing);
            bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.zhuxing);
        }

        private int flag;
        private final int TRUE = 1;

        /**
         * Stores the flag that the animation reads on each frame, then starts the animation on
         * this view.
         */
        public void start(int flag) {
            this.flag = flag;
            this.startAnimation(ani);
        }

        private class HistogramAnimation extends Animation {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                // With flag 2 the values grow with interpolatedTime until the last frame; any
                // other flag, and the last frame, set them straight to the target values. Each
                // frame then redraws the view.
                if (interpolatedTime < 1.0f && flag == 2) {
                    for (int i = 0; i < tit.length; i++) {
                        tit[i] = (int) (progress[i] * interpolatedTime);
                    }
                } else {
                    for (int i = 0; i < tit.length; i++) {
                        tit[i] = progress[i];
                    }
                }

                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Everything is redrawn from tit on each invalidation; nothing is cached between
            // frames.
            super.onDraw(canvas);

            int w = this.getWidth();
            int h = this.getHeight();
            // The bottom 40dp is kept for the axis labels, and h becomes the baseline that every
            // bar stands on.
            h -= dp2px(40);
            //横轴
            canvas.drawLine(dp2px(30), h + dp2px(3), w - dp2px(30), h + dp2px(3), xLinePaint);
            //纵轴均分线
            int chartHeight = h - dp2px(5);
            int average = chartHeight / 4;

            //横轴坐标
            titlePaint.setTextAlign(Paint.Align.RIGHT);
            titlePaint.setTextSize(sp2px(12));
            titlePaint.setAntiAlias(true);//抗锯齿
            titlePaint.setStyle(Paint.Style.FILL);
            titlePaint.setColor(Color.parseColor("#333333"));

            // The width minus 30dp is split into xvalue.length + 1 slots. For example, at w =
            // 1080px and density 3, 30dp = 90px, so wPart = 990 / 5 = 198. Labels are then
            // right-aligned at 75 + 198 × (i + 1).
            int wPart = (w - dp2px(30)) / (xvalue.length + 1);
            for (int i = 0; i < xvalue.length; i++) {
                canvas.drawText(xvalue[i], dp2px(25) + wPart * (i + 1), h + dp2px(20), titlePaint);
            }

            if (tit != null && tit.length > 0) {

                for (int i = 0; i < tit.length; i++) {
                    int xi = tit[i];
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(sp2px(12));
                    paint.setColor(Color.parseColor("#333333"));
                    paint.setTextAlign(Paint.Align.CENTER);

                    Rect rect = new Rect();
                    // Each bar is 30dp wide and starts at its slot boundary; its label is
                    // right-aligned 25dp past that boundary, so the label sits under the bar.
                    rect.left = wPart * (i + 1);
                    rect.right = dp2px(30) + rect.left;
                    // 柱高按满分加10等比缩放
                    double xh = tit[0] + 10;
                    // With chartHeight 500 and tit = {85, 100, 20, 17}, xh is 95. Bar 0 gets v =
                    // 447.4 and top 52; bar 2 gets v = 105.3 and top 394. The +10 also keeps the
                    // divisor nonzero when tit[0] is 0.
                    double v = (tit[i] / xh) * chartHeight;
                    int barTop = (int) (chartHeight - v);
                    // The bar image starts 12dp below barTop, so the value text drawn at barTop +
                    // 5dp sits just above the bar.
                    rect.top = barTop + dp2px(12);
                    rect.bottom = h;
                    canvas.drawBitmap(bitmap, null, rect, paint);
                    canvas.drawText(xi + "", rect.left + dp2px(12) - dp2px(12), barTop + dp2px(5), paint);
                }

            }
        }

        private int dp2px(int dps) {
            // Rounds by adding 0.5 before truncating. For example, density 2.75 × 30 = 82.5, which
            // becomes 83px.
            return (int) (this.getContext().getResources().getDisplayMetrics().density * dps + 0.5F);
        }

        private int sp2px(int sps) {
            // Uses scaledDensity instead of density, so chart text follows the user's font-size
            // setting.
            return (int) (this.getContext().getResources().getDisplayMetrics().scaledDensity * sps + 0.5F);
        }

    }
}
