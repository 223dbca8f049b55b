/*
 * Logs a user in with phone number and password. A text watcher keeps the submit button enabled
 * only while both fields hold text. A click on it runs login, which posts the phone number and an
 * MD5 of the password once both fields pass check(). On a response, loginResult stores the token,
 * userId, phone number and password hash locally, opens MainActivity, and then sends the JPush
 * registration ID to the user-info endpoint. The other two links open password recovery and
 * registration.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.StringUtil;
import com.welrelio.android.widget.AlphaImageView;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：登录界面
 */

public class LoginActivity extends BaseActivity implements TextWatcher {
    /**
     * This activity listens to both fields, so an edit in either one re-runs onTextChanged.
     */
    private CheckableEditText phone, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        setHeaderFields(0, R.string.login, 0, 0, 0, 0);
        tintManager.setStatusBarTintResource(R.color.AppColor);
        ((AlphaImageView) findViewById(R.id.iv_left)).setClickAlpha(150, true, false);
        phone = (CheckableEditText) findViewById(R.id.et_phone);
        password = (CheckableEditText) findViewById(R.id.et_password);
        phone.addTextChangedListener(this);
        password.addTextChangedListener(this);
        // The button starts disabled only when both fields are empty; if just one has text, it
        // stays enabled until the first edit runs onTextChanged.
        if (phone.getText().length() <= 0 && password.getText().length() <= 0) {
            findViewById(R.id.btn_sure).setEnabled(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                login();
                break;
            case R.id.tv_find_password:
                Intent intentfind = new Intent(this, FindPasswordActivity.class);
                intentfind.putExtra("findpassword", 256);
                startActivity(intentfind);
                break;
            case R.id.tv_register:
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                startActivity(intentRegister);
                break;
        }
    }

    /********************************
     * 登录
     *******************************/
    private void login() {
        // The && short-circuits, so password.check() runs only after phone.check() passes. The
        // error callback is empty, so a failed request leaves the screen unchanged with no
        // message.
        if (phone.check() && password.check()) {
            request("http://www.app-server.example/api/user/login", loginJson(), Request.Method.POST,
                    new IRequestCallBack() {

                        @Override
                        public void onResponse(JSONObject json) {
                            loginResult(json);
                        }

                        @Override
                        public void onErrorResponse(String error) {
                        }
                    });
        }
    }

    private JSONObject loginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone.getText().toString());// 手机
            // Only the MD5 hash is sent, and the same hash is what loginResult stores, so the
            // stored password matches what the server received.
            json.put("password", StringUtil.md5(password.getText().toString()));// 密码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /********************************
     * 登录完成
     *******************************/
    private void loginResult(JSONObject json) {
        try {
            // Expects a response shaped data.user with token and userId. A missing key throws into
            // the catch below, so MainActivity is not opened. The saves run one at a time, so a
            // missing userId still leaves the token already saved.
            JSONObject userObj = json.getJSONObject("data").getJSONObject("user");
            saveDataToLocal("token", userObj.getString("token"));// 登录成功之后存储token
            saveDataToLocal("userId", userObj.getString("userId"));// 用户userId
            saveDataToLocal("phone", phone.getText().toString());// 手机号码
            saveDataToLocal("password", StringUtil.md5(password.getText().toString()));// 密码

            // This activity is never finished, so it stays on the back stack beneath MainActivity.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Runs after the token and userId are saved; both its callbacks ignore the result.
            infoRequest();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields are re-checked on every change, whichever field fired it; the button is
        // enabled only when each field has at least one character.
        boolean isHasPhone;
        boolean isHasPassword;
        if (phone.getText().length() > 0) {
            isHasPhone = true;
        } else {
            isHasPhone = false;
        }
        if (password.getText().length() > 0) {
            isHasPassword = true;
        } else {
            isHasPassword = false;
        }
        if (isHasPhone && isHasPassword) {
            findViewById(R.id.btn_sure).setEnabled(true);
        } else {
            findViewById(R.id.btn_sure).setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /********************************
     * 用户信息提交
     *******************************/
    private void infoRequest() {
        request(getUrl("http://www.app-server.example/api/user/modify_user_info"), infoJson(), Request.Method.POST,
                new IRequestCallBack() {

                    @Override
                    public void onResponse(JSONObject json) {
                    }

                    @Override
                    public void onErrorResponse(String error) {
                    }
                });
    }

    private JSONObject infoJson() {
        JSONObject json = new JSONObject();
        try {
            // The JPush registration ID is logged at info level and then sent as pushUserId.
            String rid = JPushInterface.getRegistrationID(this);
            Log.i(TAG, rid);
            json.put("pushUserId", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
