/*
 * Changes the user's password. onClick checks the typed old password against the copy saved under
 * the "PWD" preference, then checks the length, characters and match of the new and confirmation
 * fields. If all pass, it sends MD5 hashes of the old and new passwords with the token to head +
 * updatePwd through MyInterfaceIml, which reports back on uiHandler with code 1001. parseJson then
 * saves the new plain password under "PWD" on success, so the next change compares against it, or
 * shows the server's message on failure.
 */
package com.gallalio.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gallalio.Interface.Constant;
import com.gallalio.Interface.MyInterfaceIml;
import com.gallalio.elication.R;
import com.gallalio.entity.BaseNewEntity;
import com.pririlor.utils.AppManager;
import com.pririlor.utils.GsonUtil;
import com.pririlor.utils.MD5Util;
import com.pririlor.utils.Normally;
import com.pririlor.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class Modify_Pwd extends BaseActivity implements Constant, View.OnClickListener {
    /*

    老密码
     */
    EditText et_old;
    /*
    新密码
     */
    EditText et_new;
    /*
    确认密码
     */
    EditText et_confirmPwd;

    /**
     * Set to this activity in onCreate before any click can happen; getData and parseJson use it
     * for preferences and toasts.
     */
    protected Context mContext;
    ImageView iv_Back;
    /**
     * Stored password read at submit time; its hash is what gets sent as the old password.
     */
    String theOldPwd;
    String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
    Button bn_confirm;
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1001 matches the code passed to requestData in getData; the progress shown
                // before the request is dismissed before parsing.
                case 1001:
                    cancleProgress();
                    parseJson((JSONObject) msg.obj);
                    break;
            }
        }

    };
    private void getData(String oldPwd, String newPwd) {
        Map<String, Object> params = new HashMap<>();
        String token = SharedPrefsUtil.getValue(mContext, "token", "");
        params.put(Normally.USERTOKEN, token);
        params.put(Normally.THEOLDPWD, oldPwd);
        params.put(Normally.THENEWPWD, newPwd);
        // Both passwords arrive already hashed; the token is read from preferences at call time.
        new MyInterfaceIml(mContext).requestData(uiHandler, 1001, head + updatePwd, params);
    }
    /**
     * 解析Json
     *
     * @param jsonObject
     */
    private void parseJson(JSONObject jsonObject) {
        Log.d("tag", jsonObject.toString());
        BaseNewEntity baseNewEntity = GsonUtil.GsonToBean(jsonObject, BaseNewEntity.class);

        // Code "0" means the change succeeded, and the screen closes after the toast.
        if (baseNewEntity.getResultCode().equals("0")) {
            SharedPrefsUtil.putValue(mContext, "PWD", et_new.getText().toString().trim());
            Toast.makeText(mContext, getString(R.string.modify_password_success), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Any other code shows the server's result text as the error.
            Toast.makeText(mContext, baseNewEntity.getResult(), Toast.LENGTH_LONG).show();

        }




    }




    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Called before setContentView, since window features are fixed once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change);
        AppManager.getAppManager().addActivity(this);
        et_new = (EditText) findViewById(R.id.et_new);
        et_confirmPwd = (EditText) findViewById(R.id.et_confirmPwd);
        et_old = (EditText) findViewById(R.id.et_old);
        iv_Back = (ImageView) findViewById(R.id.iv_Back);
        bn_confirm = (Button) findViewById(R.id.bn_confirm);
        iv_Back.setOnClickListener(this);
        bn_confirm.setOnClickListener(this);

    }

    /**
     * Left empty; the layout is set directly in onCreate.
     */
    @Override
    public void setContentView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Back:
                finish();
                break;
            case R.id.bn_confirm:
                theOldPwd = SharedPrefsUtil.getValue(mContext, "PWD", "");


                // The checks run in this order and only the first failure is shown. Lengths are
                // counted after trimming and must be 8 to 16 inclusive, so "abcd1234" fits and
                // "abc123" does not.
                if (!et_old.getText().toString().trim().equals(theOldPwd)) {
                    Toast.makeText(mContext, getString(R.string.old_password_error), Toast.LENGTH_LONG).show();
                } else if (et_new.getText().toString().trim().length() < 8 || et_new.getText().toString().trim().length() > 16) {
                    Toast.makeText(mContext, getString(R.string.new_password_length), Toast.LENGTH_LONG).show();
                } else if (et_confirmPwd.getText().toString().trim().length() < 8 || et_confirmPwd.getText().toString().trim().length() > 16) {
                    Toast.makeText(mContext, getString(R.string.confirm_password_length), Toast.LENGTH_LONG).show();
                } else if (!et_new.getText().toString().trim().matches(regex)) {
                    Toast.makeText(mContext, getString(R.string.new_password_norm), Toast.LENGTH_LONG).show();
                } else if (!et_confirmPwd.getText().toString().trim().matches(regex)) {
                    Toast.makeText(mContext, getString(R.string.confirm_password_norm), Toast.LENGTH_LONG).show();
                } else if (et_new.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, getString(R.string.new_password_empty), Toast.LENGTH_LONG).show();
                } else if (et_confirmPwd.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, getString(R.string.confirm_password_empty), Toast.LENGTH_LONG).show();
                } else if (!et_new.getText().toString().trim().equals(et_confirmPwd.getText().toString().trim())) {
                    Toast.makeText(mContext, getString(R.string.new_confirm_password), Toast.LENGTH_LONG).show();
                } else {
                    // The progress indicator stays up until the 1001 reply reaches uiHandler.
                    showProgress();
                    String newPwdMd5 = MD5Util.MD5(et_new.getText().toString().trim());
                    // The typed old password equals theOldPwd at this point, so hashing the stored
                    // copy sends the same value the user entered.
                    getData(MD5Util.MD5(theOldPwd), newPwdMd5);

                }
                break;
        }

    }
}
