/*
 * Shows one question with its answer key and analysis. onCreate reads the serial number, question
 * id and total count from the launching intent, sets up the views and posts a request whose reply
 * reaches mHandler under what 1002. parseJson turns the reply into a QuestionDetail, and for
 * result code "0" with a result, init_data fills in the type label, the non-blank options, the
 * question stem (HTML in the WebView, otherwise plain text), the analysis and correctOption. The
 * adapter reads optionList and correctOption, so the option list stays empty until init_data calls
 * notifyDataSetChanged.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.QuestionDetail;
import com.gallalio.view.MyListview;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 试题详情界面
 */
public class QuestionDetailActivity extends Activity implements Constant, View.OnClickListener {

    /**
     * Shows the question stem when it contains markup, and keeps any followed links inside itself
     * through MyWebViewClient.
     */
    private WebView wv_test;
    private MyListview lv_test;
    private MyAdapter adapter;
    private WindowManager wm;
    /**
     * Set once from intent extras in onCreate; serialNumber and size form the "n/total" counter,
     * and serialNumber and questionId go into the request body.
     */
    private String serialNumber, questionId, size;
    /**
     * Answer letters from the reply; while it is empty, getView sets no backgrounds. Matching uses
     * contains, so a value holding both the A and C letter strings marks both rows.
     */
    private String correctOption = "";
    /**
     * Option texts in A to H order with null or whitespace-only options left out, so a row
     * position equals its letter index only while no earlier option was left out.
     */
    private List<String> optionList = new ArrayList<>();
    private TextView tv_result_name, tv_test_type, tv_test_name, tv_question_content, tv_test_num;
    private ImageView iv_result_back;
    /**
     * Half the screen width minus 40 px, computed in init_data and written into video width
     * attributes.
     */
    private int width;
    /**
     * Background per row position, indexed 0 for A to 7 for H; getView overwrites an entry with
     * its SELECTED image when that letter is correct, and the overwrite stays for the life of this
     * activity.
     */
    private int[] UNSELECTED = new int[]{//未选中的对勾
            R.drawable.wa3x,
            R.drawable.wb3x,
            R.drawable.wc3x,
            R.drawable.wd3x,
            R.drawable.we3x,
            R.drawable.wf3x,
            R.drawable.wg3x,
            R.drawable.wh3x

    };
    /**
     * Same order as UNSELECTED; getView copies entries from here into UNSELECTED.
     */
    private int[] SELECTED = new int[]{//选中的对勾
            R.drawable.xa3x,
            R.drawable.xb3x,
            R.drawable.xc3x,
            R.drawable.xd3x,
            R.drawable.xe3x,
            R.drawable.xf3x,
            R.drawable.xg3x,
            R.drawable.xh3x
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question_detail);
        AppManager.getAppManager().addActivity(this);
        Intent intent = getIntent();
        serialNumber = intent.getStringExtra(Normally.SERIALNUMBER);
        questionId = intent.getStringExtra(Normally.QUESTIONID);
        size = intent.getStringExtra(Normally.SIZE);
        initView();
        getData();
        // init_data calls adapter.notifyDataSetChanged, so the adapter must exist by the time
        // mHandler handles the reply.
        adapter = new MyAdapter(this);
        lv_test.setAdapter(adapter);
        iv_result_back.setOnClickListener(this);
        // A serialNumber of 3 and a size of 10 show "3/10"; a missing extra shows as "null".
        tv_test_num.setText(serialNumber + "/" + size);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_result_back = (ImageView) findViewById(R.id.iv_result_back);
        tv_result_name = (TextView) findViewById(R.id.tv_result_name);
        tv_test_type = (TextView) findViewById(R.id.tv_test_type);
        tv_test_name = (TextView) findViewById(R.id.tv_test_name);
        wv_test = (WebView) findViewById(R.id.wv_test);
        lv_test = (MyListview) findViewById(R.id.lv_test);
        tv_question_content = (TextView) findViewById(R.id.tv_question_content);
        tv_test_num = (TextView) findViewById(R.id.tv_test_num);

        // JavaScript and DOM and database storage are turned on so that HTML stems that need them
        // can run.
        WebSettings settings = wv_test.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);//启用 H5 本地存储
        settings.setDatabaseEnabled(true);//启用 H5 数据库存储
        settings.setSavePassword(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("UTF-8");
        wv_test.setWebChromeClient(new WebChromeClient());


        // Link navigation goes through MyWebViewClient, which reloads the URL in this same view.
        wv_test.setWebViewClient(new MyWebViewClient());
    }

    /**
     * 获取试题详情数据
     */
    private void getData() {
        // The token and account come from shared preferences, with "" when absent. The reply goes
        // to mHandler with what 1002.
        Map<String, Object> map = new HashMap<String, Object>();
        String userToken = SharedPrefsUtil.getValue(this, "token", "");//用户token
        String loginAccount = SharedPrefsUtil.getValue(this, "loginAccount", "");//用户账号
        map.put(Normally.USERTOKEN, userToken);
        map.put(Normally.LOGINACCOUNT, loginAccount);
        map.put(Normally.SERIALNUMBER, serialNumber);
        map.put(Normally.QUESTIONID, questionId);
        MyInterfaceIml mii = new MyInterfaceIml(QuestionDetailActivity.this);
        mii.requestData(mHandler, 1002, "https://m.lessonhub.example/service/student/task/queryQuestionDetail/0", map);
    }

    /**
     * 试题详情数据展示
     */
    public class MyAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;
        public Context context;

        public MyAdapter(Context context) {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count follows optionList, so there are zero rows until init_data appends the
            // options.
            return optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.question_detail_item, null);
                viewHolder.iv_test_item_select = (ImageView) convertView.findViewById(R.id.iv_test_item_select);
                viewHolder.tv_test_item_name = (TextView) convertView.findViewById(R.id.tv_test_item_name);
                viewHolder.ll_item_select = (LinearLayout) convertView.findViewById(R.id.ll_item_select);
                viewHolder.iv_test_item_select1 = (ImageView) convertView.findViewById(R.id.iv_test_item_select1);
                viewHolder.tv_test_item_name1 = (TextView) convertView.findViewById(R.id.tv_test_item_name1);
                viewHolder.ll_item_select1 = (LinearLayout) convertView.findViewById(R.id.ll_item_select1);
                viewHolder.rb_test1 = (RadioButton) convertView.findViewById(R.id.rb_test1);
                // setId runs only when a row is first inflated, so a recycled row keeps the id of
                // the position it was created for.
                viewHolder.rb_test1.setId(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the second name view gets the option text; the other holder views are looked up
            // but left as the layout sets them.
            viewHolder.tv_test_item_name1.setText(optionList.get(position));

            // Each of the eight checks copies that letter's SELECTED image into UNSELECTED and
            // then sets this row's background from UNSELECTED[position]. For example, with
            // correctOption holding B, row 1 gets SELECTED[1] and row 0 keeps UNSELECTED[0]. The
            // letters are compared through the string resources, not literals.
            if (correctOption.contains(getString(R.string.A))) {
                UNSELECTED[0] = SELECTED[0];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.B))) {
                UNSELECTED[1] = SELECTED[1];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.C))) {
                UNSELECTED[2] = SELECTED[2];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.D))) {
                UNSELECTED[3] = SELECTED[3];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.E))) {
                UNSELECTED[4] = SELECTED[4];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.F))) {
                UNSELECTED[5] = SELECTED[5];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.G))) {
                UNSELECTED[6] = SELECTED[6];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            if (correctOption.contains(getString(R.string.H))) {
                UNSELECTED[7] = SELECTED[7];
                viewHolder.rb_test1.setBackgroundResource(UNSELECTED[position]);
            }
            return convertView;
        }
    }


    /**
     * Holds the row's child views, found once per inflation and reused through the view tag.
     */
    private class ViewHolder {
        private RadioButton rb_test1;
        private LinearLayout ll_item_select, ll_item_select1;
        private ImageView iv_test_item_select, iv_test_item_select1;
        private TextView tv_test_item_name, tv_test_item_name1;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * handleMessage runs there too.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 1002 is handled; msg.obj must be a JSONObject, or the cast throws.
                case 1002://试题详情获取成功后
                    parseJson((JSONObject) msg.obj);

                    break;
            }
        }
    };

    /**
     * 解析获取的试题的json数据
     */
    private void parseJson(JSONObject jsonObject) {
        Log.d("s", jsonObject.toString());
        QuestionDetail questionDetail = GsonUtil.GsonToBean(jsonObject, QuestionDetail.class);
        // equals is called on the result code, so the reply must carry one. Only "0" with a
        // non-null result reaches init_data, and any other code leaves the screen unfilled.
        if (questionDetail.getResultCode().equals("0")) {
            if (questionDetail.getResult() != null) init_data(questionDetail.getResult());
        }
        if (questionDetail.getResultCode().equals("-1")) {

        }
    }

    /**
     * 展示试题内容数据
     */
    public void init_data(QuestionDetail.Result result) {
        wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        // For example, a 1080 px wide display gives 1080 / 2 - 40 = 500.
        width = width / 2 - 40;
        // Maps the four known type codes to labels; any other code leaves the label as it was.
        if (result.getType() != null) {
            if (result.getType().equals("10070001"))
                tv_test_type.setText(getString(R.string.single_choice));
            if (result.getType().equals("10070002"))
                tv_test_type.setText(getString(R.string.multiple_choice));
            if (result.getType().equals("10070003"))
                tv_test_type.setText(getString(R.string.true_false));
            if (result.getType().equals("10070004"))
                tv_test_type.setText(getString(R.string.error_problem));
        }
        // Letters are tried in order A to H. Whitespace-only values are skipped, but kept values
        // are added untrimmed. optionList is never cleared, so a second call would append the
        // options again.
        if (result.getOptionA() != null)
            if (!result.getOptionA().trim().isEmpty()) optionList.add(result.getOptionA());
        if (result.getOptionB() != null)
            if (!result.getOptionB().trim().isEmpty()) optionList.add(result.getOptionB());
        if (result.getOptionC() != null)
            if (!result.getOptionC().trim().isEmpty()) optionList.add(result.getOptionC());
        if (result.getOptionD() != null)
            if (!result.getOptionD().trim().isEmpty()) optionList.add(result.getOptionD());
        if (result.getOptionE() != null)
            if (!result.getOptionE().trim().isEmpty()) optionList.add(result.getOptionE());
        if (result.getOptionF() != null)
            if (!result.getOptionF().trim().isEmpty()) optionList.add(result.getOptionF());
        if (result.getOptionG() != null)
            if (!result.getOptionG().trim().isEmpty()) optionList.add(result.getOptionG());
        if (result.getOptionH() != null)
            if (!result.getOptionH().trim().isEmpty()) optionList.add(result.getOptionH());
        if (result.getContent() != null) {//试题内容展示
            // Any content holding both '<' and '>' anywhere is treated as HTML.
            if (result.getContent().contains("<") && result.getContent().contains(">")) {
                tv_test_name.setVisibility(View.GONE);
                wv_test.setVisibility(View.VISIBLE);
                // Content that mentions video, width and height has the video width set to the
                // computed value and then the height set to "300". For example, width="640"
                // becomes width="500" on a 1080 px display.
                if (result.getContent().contains("width") && result.getContent().contains("height") && result.getContent().contains("video")) {
                    String width_str = match(result.getContent(), "width", width + "");
                    String height_str = match(width_str, "height", "300");
                    // A null base URL makes the WebView use about:blank as the page's base.
                    wv_test.loadDataWithBaseURL(null, height_str, "text/html;charset=UTF-8", "UTF-8", null);
                } else {
                    wv_test.loadDataWithBaseURL(null, result.getContent(), "text/html;charset=UTF-8", "UTF-8", null);
                }
            } else {
                tv_test_name.setVisibility(View.VISIBLE);
                wv_test.setVisibility(View.GONE);
                // Plain stems are prefixed with the reply's serial number and a comma, such as
                // "3,Which...".
                tv_test_name.setText(result.getSerialNumber() + "," + result.getContent());
            }
        }
        // A null correct option keeps the previous value, which starts as "".
        if (result.getCorrectOption() != null) {//正确答案数据展示
            correctOption = result.getCorrectOption();
        }
        if (result.getQuestionAnalyze() != null) {
            tv_question_content.setText(result.getQuestionAnalyze());
        }
        // Redraws the rows so getView sees the new optionList and correctOption.
        adapter.notifyDataSetChanged();
    }

    /**
     * match the html, and change the width and height
     *
     * @param str    the html code
     * @param key    the src|width|height
     * @param change the new attribute value
     * @return the changed html code
     */
    public static String match(String str, String key, String change) {
        // Matches each <video ...> tag in which whitespace comes before key= and whitespace
        // follows the value, capturing the value without its optional quotes. An attribute that
        // ends right at '>' without a space is not matched.
        String regex = "<video[^<>]*?\\s" + key + "=['\"]?(.*?)['\"]?\\s.*?>";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        while (m.find()) {
            String s = m.group(1);
            // Every double-quoted key="value" in the whole string is replaced, not only the one
            // inside the matched tag. For example, width="640" becomes width="500", and
            // single-quoted or unquoted values stay as they are.
            str = str.replaceAll(key + "=\"" + s + "\"", key + "=\"" + change + "\"");
        }
        return str;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        if (wv_test != null) {
            wv_test.destroy();
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // Resumes the WebView together with the activity; onPause reloads its current page each
        // time the screen is paused.
        wv_test.onResume();
    }

    public void onPause() {
        wv_test.reload();
        super.onPause();
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Returning true after loading the URL here keeps navigation inside wv_test.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            wv_test.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener, and it closes the screen.
        if (view.getId() == R.id.iv_result_back) {
            finish();
        }
    }


}
