/*
 * Loads a test paper for the task id from the launching Intent and shows its first question.
 * getData posts the token, login account and task id to head + url_timu through MyInterfaceIml,
 * whose reply reaches mHandler as code 1003. parseJson shows the paper name. If the first
 * question's content holds angle brackets, it renders that content as HTML in the WebView,
 * shrinking video sizes first; plain content goes into the TextView with its serial number. Links
 * tapped in the page open inside the same WebView.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.TestBean;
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

public class NoReadActivity extends Activity implements Constant, View.OnClickListener {
    private ImageView iv_test_back;
    private WebView wv_test;
    /**
     * Half the display width in pixels, recomputed on each parseJson; a display 1080 pixels wide
     * gives 540.
     */
    private int width;
    private TextView tv_test_name;
    private String taskId;
    private List<TestBean.QuestionVOList> list = new ArrayList<>();
    private TextView tv_title;
    private ImageView iv_tupian;
    private WindowManager wm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_no_read);
        AppManager.getAppManager().addActivity(this);
        Intent intent = getIntent();
        taskId = intent.getStringExtra(Normally.TASKID);
        initView();
        // initView runs first, since the reply handler writes to the views it binds.
        getData();
        iv_test_back.setOnClickListener(this);
    }

    private void initView() {
        iv_test_back = (ImageView) findViewById(R.id.iv_test_back);
        tv_test_name = (TextView) findViewById(R.id.tv_test_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        wv_test = (WebView) findViewById(R.id.wv_test);
        iv_tupian = (ImageView) findViewById(R.id.iv_tupian);
        WebSettings webSettings=wv_test.getSettings();
        // 设置与JS交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 开启DOM storage API(文档存储的API)功能
        webSettings.setDomStorageEnabled(true);
        // 开启数据库数据存储
        webSettings.setDatabaseEnabled(true);
        // 不保存密码
        webSettings.setSavePassword(false);
        //自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置默认文件的编码方式
        webSettings.setDefaultTextEncodingName("UTF-8");;
        wv_test.setWebChromeClient(new WebChromeClient());
        // MyWebViewClient keeps navigations inside this WebView.
        wv_test.setWebViewClient(new MyWebViewClient());
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 1003 matches the code passed to requestData in getData.
                case 1003:
                    parseJson((JSONObject) msg.obj);
                    break;
            }
        }
    };
    public void getData() {
        Map<String, Object> params = new HashMap<>();
        String token = SharedPrefsUtil.getValue(this, "token", "");
        String loginAccount = SharedPrefsUtil.getValue(this, "loginAccount", "");
        params.put(Normally.USERTOKEN, token);
        params.put(Normally.LOGINACCOUNT, loginAccount);
        params.put(Normally.TASKID, taskId);
        new MyInterfaceIml(this).requestData(mHandler, 1003, head + url_timu, params);
    }
    private void parseJson(JSONObject jsonObject) {
        wm = (WindowManager) this
                .getSystemService(WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        width = width / 2;
        Log.d("van", jsonObject.toString());
        TestBean testBean = GsonUtil.GsonToBean(jsonObject, TestBean.class);
        // Only resultCode "0" updates the screen; any other code leaves it unchanged.
        if (testBean.resultCode.equals("0")) {
            tv_test_name.setText("" + testBean.result.paperName);

            // The first question is shown only when the list exists, is non-empty and its first
            // entry is non-null; later questions are not displayed.
            if (testBean.result.questionVOList != null && testBean.result.questionVOList.size() > 0 && testBean.result.questionVOList.get(0) != null) {
                // Content containing both "<" and ">" is treated as HTML and goes to the WebView,
                // with the text label hidden.
                if (testBean.result.questionVOList.get(0).content.contains("<") && testBean.result.questionVOList.get(0).content.contains(">")) {
                    tv_title.setVisibility(View.GONE);
                    wv_test.setVisibility(View.VISIBLE);
                    // Sizes are rewritten only when both "width" and "height" appear; width
                    // becomes half the screen and height becomes 300.
                    if (testBean.result.questionVOList.get(0).content.contains("width") && testBean.result.questionVOList.get(0).content.contains("height")) {
                        testBean.result.questionVOList.get(0).content = match(testBean.result.questionVOList.get(0).content, "width", "" + width);
                        testBean.result.questionVOList.get(0).content = match(testBean.result.questionVOList.get(0).content, "height", "300");
                        wv_test.loadDataWithBaseURL(null, testBean.result.questionVOList.get(0).content, "text/html;charset=UTF-8", "UTF-8", null);
                    } else {
                        wv_test.loadDataWithBaseURL(null, testBean.result.questionVOList.get(0).content, "text/html;charset=UTF-8", "UTF-8", null);
                    }
                } else {
                    tv_title.setVisibility(View.VISIBLE);
                    wv_test.setVisibility(View.GONE);
                    // Plain content is prefixed with the serial number and a comma, so serial 1
                    // and content "Q" give "1,Q".
                    tv_title.setText(testBean.result.questionVOList.get(0).serialNumber + "," + testBean.result.questionVOList.get(0).content);


                }
            }
        }
    }
    /**
     * 替换video标签中指定属性的值
     */
    public static String match(String data, String key, String change) {
        // Finds each video tag that carries the attribute key and captures its value, so key
        // "width" on <video width="640" height="480"> yields 640. Each captured value is then
        // replaced throughout data, turning width="640" into width="540" for change "540", even
        // outside video tags. The matcher scans the original string, so the replacements do not
        // change which tags are found.
        String reg = "<video[^<>]*?\\s" + key + "=['\"]?(.*?)['\"]?\\s.*?>";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(data);
        while (m.find()) {
            data = data.replaceAll(key + "=\"" + m.group(1) + "\"", key + "=\"" + change + "\"");
        }
        return data;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_test_back:
                finish();
                break;

        }
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads each requested URL in this WebView and returns true, so the system does not
            // hand it to another app.
            wv_test.loadUrl(url);

            return true;
        }
    }

}
