/*
 * Shows one message's details. It first fills the labels from the Result passed in the launching
 * Intent. It then posts the message id to the server and, when the reply carries resultCode "0",
 * replaces those labels with the fetched values. The network callback and the Handler share the
 * raw reply through the resultJson field: the callback stores it and posts message 100, and the
 * handler parses it. Views must be bound in initView before initData starts the request, since
 * parseJson writes to them.
 */
package com.gallalio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalio.Interface.Constant;
import com.gallalio.elication.R;
import com.gallalio.entity.MessageMoreBean;
import com.gallalio.entity.Result;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageMoreActivity extends Activity implements View.OnClickListener, Constant {


    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_content;
    private String pid;
    private String messageTypeName;
    private TextView tv_person;
    /**
     * Message data handed over by the caller under Normally.RESULT; initView reads its fields
     * directly, so every launch must include it.
     */
    private Result result;
    /**
     * Raw body of the last successful reply; the network callback writes it before sending message
     * 100, and the handler reads it.
     */
    private String resultJson;

    private MessageMoreBean messageMoreBean;

    /**
     * Message 100 is the only code handled; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    parseJson(resultJson);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features are fixed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_more);
        AppManager.getAppManager().addActivity(this);
        Intent intent = getIntent();
        pid = intent.getStringExtra("pid");
        messageTypeName = intent.getStringExtra(Normally.MESSAGETYPENAME);
        // The extras are read before initView, which uses messageTypeName and result to fill the
        // labels.
        result = (Result) intent.getSerializableExtra(Normally.RESULT);
        initView();
        setClick();
        initData();
    }

    private void setClick() {
        iv_back.setOnClickListener(this);
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_msg_more_back);
        tv_title = (TextView) findViewById(R.id.tv_more_msg_title);
        tv_name = (TextView) findViewById(R.id.tv_msg_more_name);
        tv_date = (TextView) findViewById(R.id.tv_msg_more_date);
        tv_content = (TextView) findViewById(R.id.tv_msg_more_item_content);
        tv_person = (TextView) findViewById(R.id.tv_msg_more_person);

        // With a type name, the title is that name followed by the details string; otherwise the
        // generic message-detail string is used.
        if (!TextUtils.isEmpty(messageTypeName)) {
            tv_title.setText(messageTypeName + getString(R.string.details));
        } else {
            tv_title.setText(getString(R.string.message_detail));
        }

        // Each label gets its prefix only when its field is non-empty, so a missing value leaves
        // the label blank rather than showing a bare prefix.
        if (!TextUtils.isEmpty(result.title)) {
            tv_name.setText("标题:" + result.title);
        } else {
            tv_name.setText("");
        }

        // The date label needs both parts; if either the date or the time is empty, the whole
        // label is cleared.
        if (!TextUtils.isEmpty(result.sendTimeDate) && !TextUtils.isEmpty(result.sendTimeTime)) {
            tv_date.setText("时间:" + result.sendTimeDate + " " + result.sendTimeTime);
        } else {
            tv_date.setText("");
        }

        if (!TextUtils.isEmpty(result.content)) {
            tv_content.setText("内容:" + result.content);
        } else {
            tv_content.setText("");
        }

        if (!TextUtils.isEmpty(result.sendBy)) {
            tv_person.setText("发件人:" + result.sendBy);
        } else {
            tv_person.setText("");
        }

    }

    /**
     * Overwrites the labels with the fetched MessageMoreBean. The title becomes the bare type
     * name, the other labels lose their prefixes, the date shows only sendTimeDate and the sender
     * label is left as it was. Any exception during parsing or field access is caught, leaving the
     * labels as initView set them.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        try {
            messageMoreBean = gson.fromJson(json, MessageMoreBean.class);
            MessageMoreBean.Result result = messageMoreBean.result;
            tv_title.setText(messageTypeName);
            tv_name.setText(messageMoreBean.result.title);
            tv_date.setText(messageMoreBean.result.sendTimeDate);
            tv_content.setText(messageMoreBean.result.content);
        } catch (Exception e) {
        }

    }


    /**
     * Posts a JSON body holding the stored login account, the token and this message's pid; empty
     * strings are sent when no login is stored.
     */
    private void initData() {
        try {
            HttpUtils httpUtils = new HttpUtils();
            JSONObject object = new JSONObject();
            object.put(Normally.LOGINACCOUNT, SharedPrefsUtil.getValue(this, "loginAccount", ""));
            object.put(Normally.USERTOKEN, SharedPrefsUtil.getValue(this, "token", ""));
            object.put(Normally.PID, pid);

            RequestParams params = new RequestParams("UTF-8");
            params.addHeader("Content-Type", "application/json");
            params.setBodyEntity(new StringEntity(object.toString(), "UTF-8"));
            httpUtils.send(HttpRequest.HttpMethod.POST, head + informationDetail, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The reply is stored even when its code is not "0", but only a "0" code
                    // triggers parsing.
                    resultJson = responseInfo.result;
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // A missing or null resultCode, or any other code, leaves the screen as
                        // initView filled it.
                        if (!object.isNull("resultCode")) {
                            if (object.getString("resultCode").equals("0")) {

                                handler.sendEmptyMessage(100);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_msg_more_back) {
            finish();

        }
    }
}
