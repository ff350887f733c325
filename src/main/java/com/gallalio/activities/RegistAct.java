/*
 * Registration screen: the user enters a nickname, picks a sex with two round check boxes that the
 * listeners keep from both being checked, enters a phone number, requests an SMS code and submits.
 * getCode posts the phone number as JSON and, on success, starts a 60 s countdown on the code
 * label. checkData validates the fields, posts tel, sex, name and telCode as JSON and, on result
 * code "0", blanks the stored login account, password and token, sets result 2000 and finishes.
 * Clicks on the code label and the submit button reach onClick.
 */
package com.gallalio.activities;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalio.elication.R;
import com.gallalio.entity.BaseBean;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.SharedPrefsUtil;
import com.pririlor.utils.StringUtils;
import com.view.library.checkbox.CircleCheckBox;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 注册
 */
public class RegistAct extends BaseActivity {
    private TextView tv_code;
    private Button bn_ok;
    private EditText user_name, et_phone_number, et_code;
    private CircleCheckBox cb_boy, cb_girl;
    /**
     * "01" for the boy box and "02" for the girl box, set by checkData just before submitting.
     */
    private String sexTag = "01";
    /**
     * The activity itself, kept so the response callback can write shared preferences.
     */
    private Context mCintext;
    /**
     * Null until the first successful code request; onDestroy cancels it if it is set.
     */
    private CountDownTimer timer;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    public void initView() {
        super.initView();
        mCintext = this;
        user_name = (EditText) findViewById(R.id.user_name);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_code = (EditText) findViewById(R.id.et_code);
        cb_boy = (CircleCheckBox) findViewById(R.id.cb_boy);
        cb_girl = (CircleCheckBox) findViewById(R.id.cb_girl);
        tv_code = (TextView) findViewById(R.id.tv_code);
        bn_ok = (Button) findViewById(R.id.bn_ok);

        tv_code.setOnClickListener(this);
        bn_ok.setOnClickListener(this);
        // Checking one box unchecks the other. Unchecking leaves both boxes unchecked, and
        // checkData rejects that case.
        cb_boy.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    cb_boy.setChecked(true);
                    if (cb_girl.isChecked()) {
                        cb_girl.setChecked(false);
                    }
                } else {
                    cb_boy.setChecked(false);
                }
            }
        });
        cb_girl.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    cb_girl.setChecked(true);
                    if (cb_boy.isChecked()) {
                        cb_boy.setChecked(false);
                    }
                } else {
                    cb_girl.setChecked(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_code://获取验证码
                // Only emptiness is checked here; the number's format is left to the server.
                if (StringUtils.isStrEmpty(et_phone_number.getText().toString())) {
                    ShowToast("请输入手机号码");
                    return;
                }
                getCode();
                break;
            case R.id.bn_ok://注册
                checkData();
                break;

        }
    }

    /**
     * 发送验证码
     */
    private void getCode() {
        // Sends a body of the form {"tel":"<phone>"}.
        String phone = et_phone_number.getText().toString();
        Map<String, String> map = new HashMap<>();
        map.put("tel", phone);
        String json = GsonUtil.GsonString(map);
        OkHttpUtils.postString()
                .url("https://m.lessonhub.example/service/sms/getPhoneCode")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or HTTP failures show the check-network message; the countdown
                        // does not start.
                        ShowToast(getString(R.string.check_network));

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The success toast and the countdown follow only a resultCode of "0";
                        // otherwise the server's result is shown.
                        Log.d("van", response);
                        // resultCode is compared with equals, so the reply must include it.
                        BaseBean bean = GsonUtil.GsonToBean(response, BaseBean.class);
                        if (bean.resultCode.equals("0")) {
                            ShowToast("发送验证码成功");
                            countDown();
                        } else {
                            ShowToast(bean.result);
                        }
                    }

                });


    }


    /**
     * 倒计时60秒
     */
    private void countDown() {
        // Runs for 60 s with a 1 s tick. The label shows whole seconds left, e.g. 59999 ms shows
        // 59. The button stays disabled until onFinish re-enables it, or the screen closes.
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_code.setEnabled(false);
                tv_code.setText("已发送(" + millisUntilFinished / 1000 + ")秒");
            }

            public void onFinish() {
                tv_code.setEnabled(true);
                tv_code.setText("重新获取验证码");
            }
        }.start();
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching tv_code after the screen is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 校验注册信息
     */
    private void checkData() {
        // Checks run in the order nickname, sex, phone, code; the first failure shows a toast and
        // returns, so at most one message appears.
        if (StringUtils.isStrEmpty(user_name.getText().toString())) {
            ShowToast("请输入昵称");
            return;
        }

        if (!cb_boy.isChecked() && !cb_girl.isChecked()) {
            ShowToast("请选择性别");
            return;
        }

        if (StringUtils.isStrEmpty(et_phone_number.getText().toString())) {
            ShowToast("请输入手机号码");
            return;
        }

        if (StringUtils.isStrEmpty(et_code.getText().toString())) {
            ShowToast("请输入验证码");
            return;
        }

        if (cb_boy.isChecked()) {
            sexTag = "01";
        }

        // The girl check runs last, so it would win if both boxes were checked.
        if (cb_girl.isChecked()) {
            sexTag = "02";
        }

        String phone = et_phone_number.getText().toString();
        String name = user_name.getText().toString();
        String yzCode = et_code.getText().toString();


        //设置参数
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("tel", phone);
        param.put("sex", sexTag);
        param.put("name", name);
        param.put("telCode", yzCode);
        String json = GsonUtil.GsonString(param);
        showProgress();
        // Progress shows before the post, and both callbacks dismiss it.
        OkHttpUtils.postString()
                .url("https://m.lessonhub.example/service/user/register/1")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request only closes the progress and shows no message.
                        cancleProgress();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        cancleProgress();
                        Log.d("van", response);
                        BaseBean bean = GsonUtil.GsonToBean(response, BaseBean.class);
                        if (bean.resultCode.equals("0")) {
                            ShowToast(bean.resultMsg);
                            // On success the saved account, password and token are set to empty
                            // strings.
                            SharedPrefsUtil.putValue(mCintext, "loginAccount", "");
                            SharedPrefsUtil.putValue(mCintext, "PWD", "");
                            SharedPrefsUtil.putValue(mCintext, "token", "");
                            // Result code 2000 tells the launching activity that registration
                            // succeeded.
                            setResult(2000);
                            finish();

                        } else {
                            ShowToast(bean.result);
                        }
                    }
                });


    }


}
