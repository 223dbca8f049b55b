/*
 * Screen for recovering or changing a password, chosen by which intent extra holds its code: 256
 * for recovery and 257 for change. The user enters phone, SMS code, password and repeated
 * password. The confirm button stays enabled only while all four fields are non-empty. Sending a
 * code starts a 60-second countdown on the send label, then posts the phone number. Confirming
 * validates every field, checks that both passwords match, and posts phone, hashed password and
 * code. On a response it shows the mode's toast, stores the hashed password and closes.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.StringUtil;
import com.welrelio.android.widget.AlphaImageView;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements TextWatcher {
	private CheckableEditText phone;
	private CheckableEditText code;
	private CheckableEditText password;
	private CheckableEditText rePassword;
	
	/**
	 * Countdown for the send-code label; created in initView, started by sendSms, cancelled in
	 * onDestroy.
	 */
	private CountDownTimer mTimer = null;
	/**
	 * 256 or 257 from the intent, or 0 if neither extra matches, in which case no title is set and
	 * no result toast is shown.
	 */
	private int current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Extras are checked in order, so a recovery code wins if both are present.
		if (256 == intent.getIntExtra("findpassword", -1)) {
			current = 256;
			setHeaderFields(0, R.string.find_password, 0, R.drawable.ic_back, 0, 0);
		} else if (257 == intent.getIntExtra("changepassword", -1)) {
			current = 257;
			setHeaderFields(0, R.string.change_password, 0, R.drawable.ic_back, 0, 0);
		}
	}

	private void initView() {
		tintManager.setStatusBarTintResource(R.color.AppColor);
		((AlphaImageView) findViewById(R.id.iv_left)).setClickAlpha(150, true, false);
		
		phone = (CheckableEditText) findViewById(R.id.et_phone);
		code = (CheckableEditText) findViewById(R.id.et_code);
		password = (CheckableEditText) findViewById(R.id.et_password);
		rePassword = (CheckableEditText) findViewById(R.id.et_repassword);
		
		phone.addTextChangedListener(this);
		code.addTextChangedListener(this);
		password.addTextChangedListener(this);
		rePassword.addTextChangedListener(this);
		
		// Runs 60 s with 1 s ticks. Each tick shows the seconds left, e.g. 59999 ms shows 59, and
		// keeps the label disabled until onFinish re-enables it.
		mTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				((TextView) findViewById(R.id.tv_send_sms)).setText(millisUntilFinished / 1000 + "（秒）");
				findViewById(R.id.tv_send_sms).setEnabled(false);
			}

			@Override
			public void onFinish() {
				mTimer.cancel();
				((TextView) findViewById(R.id.tv_send_sms)).setText("重新发送");
				findViewById(R.id.tv_send_sms).setEnabled(true);
			}
		};
		
		// Starts disabled only when all four fields are empty; onTextChanged keeps it in sync from
		// then on.
		if(phone.getText().length() <= 0 && code.getText().length() <= 0
		        && password.getText().length() <= 0
		        && rePassword.getText().length() <=0){
		    findViewById(R.id.btn_sure).setEnabled(false);
		}
	}
	
	/**
	 * Dispatches clicks by view id; sending a code needs a non-empty phone, otherwise a toast asks
	 * for one.
	 */
	public void onClick(View view){
		switch (view.getId()) {
        case R.id.tv_send_sms:
            if(phone.getText().length() > 0){
                sendSms();
            }else{
                printToast("请输入手机号");
            }
            break;
        case R.id.btn_sure:
            findPassword();
            break;
        }
	}
	
	/**
	 * 发送短信验证码
	 */
	private void sendSms() {
		// The countdown starts before the request is sent, and runs even if the request then
		// fails; both callbacks ignore the result.
		if (phone.check()) {
			mTimer.start();
			request("http://www.appserver.example/api/user/get_verify_code", sendSmsJson(), Request.Method.POST,new IRequestCallBack() {
				@Override
				public void onResponse(JSONObject response) {
				}
				@Override
				public void onErrorResponse(String errorMessage) {
				}
			});
		}
	}
	 /**
     * 数据拼装
     */
    private JSONObject sendSmsJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone.getText().toString());
            // actionType is a fixed 2 for this request.
            json.put("actionType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
	/**
	 * 找回密码
	 */
	private void findPassword() {
		// All four checks must pass before the passwords are compared; the comparison uses the raw
		// text.
		if (phone.check() && code.check() && password.check()
		        && rePassword.check()) {
			if (password.getText().toString()
			        .equals(rePassword.getText().toString())) {
				request("http://www.appserver.example/api/user/find_password",
				        findPasswordJson(), Request.Method.POST,
				        new IRequestCallBack() {
					        @Override
					        public void onResponse(JSONObject response) {
						        // Any response is treated as success; its body is not read.
						        findPasswordResult(response);
					        }

					        @Override
					        public void onErrorResponse(String errorMessage) {
					        }
				        });
			} else {
				printToast("密码和重复密码要一致");
			}
		}
	}
	
	 /**
     * 数据拼装
     */
    private JSONObject findPasswordJson() {
        JSONObject json = new JSONObject();
        try {
        	json.put("mobile", phone.getText().toString());
			// The password is sent as StringUtil.md5 of the typed text, not the plain text.
			json.put("password",StringUtil.md5(password.getText().toString()));
            json.put("verifyCode", code.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    
    /**
     * 显示重置密码结果
     */
    private void findPasswordResult(JSONObject response){
        if(current == 256){
        	printToast("找回密码成功");
        }else if(current == 257){
        	printToast("修改密码成功");
        }
        // Stores the same hash that was sent, under the "password" key.
        saveDataToLocal("password", StringUtil.md5(password.getText().toString()));
        finish();
    }
    
	@Override
	protected void onDestroy() {
		// Cancelled here so that ticks stop touching this activity's views once it is destroyed.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Fired for edits in any of the four fields. It reads all four each time, so the button tracks
	 * the whole form, not just the field that changed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean isHasCode = code.getText().length() > 0 ? true : false;
		boolean isHasPassword = password.getText().length() > 0 ? true : false;
		boolean isHasRePassword = rePassword.getText().length() > 0 ? true : false;
		boolean isHasPhone = phone.getText().length() > 0 ? true : false;
		if(isHasPhone && isHasCode && isHasPassword && isHasRePassword){
			findViewById(R.id.btn_sure).setEnabled(true);
		}else {
			findViewById(R.id.btn_sure).setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
