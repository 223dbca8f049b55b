/*
 * Registration screen: it collects a phone number, an SMS code, a password, an optional invite
 * code and a real name. It requests a verification SMS with a 60-second resend lockout, then posts
 * the registration. A shared TextWatcher and the agreement checkbox keep the submit button enabled
 * only while the required fields hold text. On success, the returned token and user id, the phone
 * and the hashed password are stored locally, and the main screen opens.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.StringUtil;
import com.welrelio.android.widget.AlphaImageView;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements TextWatcher {

	private CountDownTimer mTimer = null;
	/**
	 * All five fields feed the same text watcher; visitCode is watched but never required.
	 */
	private CheckableEditText phone, code, password, visitCode, realName;
	private CheckBox agreeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		tintManager.setStatusBarTintResource(R.color.AppColor);
		setHeaderFields(0, R.string.register, 0, R.drawable.ic_back, 0, 0);
		((AlphaImageView) findViewById(R.id.iv_left)).setClickAlpha(150, true,
				false);
		phone = (CheckableEditText) findViewById(R.id.et_phone);
		code = (CheckableEditText) findViewById(R.id.et_code);
		password = (CheckableEditText) findViewById(R.id.et_password);
		visitCode = (CheckableEditText) findViewById(R.id.et_visit_code);
		realName = (CheckableEditText) findViewById(R.id.et_realname);
		agreeView = (CheckBox) findViewById(R.id.cb_is_agreement);
		// Re-checked on each toggle: the button is enabled only when the box is checked and phone,
		// code and password hold text.
		agreeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isCheck) {
				if (isCheck && phone.getText().length() > 0
						&& code.getText().length() > 0
						&& password.getText().length() > 0) {
					findViewById(R.id.btn_sure).setEnabled(true);
				} else {
					findViewById(R.id.btn_sure).setEnabled(false);
				}
			}
		});
		phone.addTextChangedListener(this);
		code.addTextChangedListener(this);
		password.addTextChangedListener(this);
		visitCode.addTextChangedListener(this);
		realName.addTextChangedListener(this);
		// Starts disabled until the listeners see the required input.
		findViewById(R.id.btn_sure).setEnabled(false);
		// Runs 60000 ms in steps of 1000 ms; the label shows whole seconds left (30500 ms left
		// reads 30（秒）) and stays disabled, then reads 重新发送 and is enabled again.
		mTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				((TextView) findViewById(R.id.tv_send_sms)).setText(new StringBuilder()
						.append(millisUntilFinished / 1000).append("（秒）")
						.toString());
				findViewById(R.id.tv_send_sms).setEnabled(false);
			}

			@Override
			public void onFinish() {
				mTimer.cancel();
				((TextView) findViewById(R.id.tv_send_sms)).setText("重新发送");
				findViewById(R.id.tv_send_sms).setEnabled(true);
			}
		};
	}

	/**
	 * Dispatches by view id; any id other than the three handled is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_sms:
			// Only an empty phone is caught here; sendSms applies the field's own check before
			// sending.
			if (phone.getText().length() > 0) {
				sendSms();
			} else {
				printToast("请输入手机号");
			}
			break;
		case R.id.btn_sure:
			register();
			break;
		case R.id.tv_user_agreement:
			Intent intent = new Intent(this, UserAgreeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void sendSms() {
		if (phone.check()) {
			// The countdown starts before the request is made, so the resend lockout applies
			// whether or not the SMS call succeeds.
			mTimer.start();
			request("http://www.app-server.example/api/user/get_verify_code", sendSmsJson(), Request.Method.POST,
					new IRequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {

						}

						@Override
						public void onErrorResponse(String errorMsg) {

						}
					});
		}
	}

	/**
	 * If a put fails, the exception is logged and the partly filled object is still returned.
	 */
	private JSONObject sendSmsJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", phone.getText().toString());
			json.put("actionType", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void register() {
		// The invite code is not checked; it is sent as typed, even if empty.
		if (phone.check() && code.check() && password.check() && realName.check()) {
			request("http://www.app-server.example/api/user/register", registerJson(), Request.Method.POST,
					new IRequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							registerResult(response);
						}

						@Override
						public void onErrorResponse(String errorMsg) {

						}
					});
		}
	}

	private JSONObject registerJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", phone.getText().toString());
			// The password is sent only as its StringUtil.md5 hash, the same form registerResult
			// stores.
			json.put("password", StringUtil.md5(password.getText().toString()));
			json.put("verifyCode", code.getText().toString());
			json.put("spreadCode", visitCode.getText().toString());
			json.put("realName", realName.getText().toString());
			// Sends the device's JPush registration id along with the account data.
			json.put("pushUserId", JPushInterface.getRegistrationID(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private void registerResult(JSONObject response) {
		try {
			// Expects data.user in the response; if it is missing, nothing is stored and no
			// navigation happens.
			JSONObject jsonUser = response.getJSONObject("data").getJSONObject(
					"user");

			saveDataToLocal("token", jsonUser.getString("token"));
			saveDataToLocal("userId", jsonUser.getString("userId"));
			saveDataToLocal("phone", phone.getText().toString());
			saveDataToLocal("password",
					StringUtil.md5(password.getText().toString()));
			// This screen is not finished, so it stays beneath the main screen.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps pending ticks from updating the views of a destroyed activity.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recomputed from all fields whenever any watched field changes, so the result does not
		// depend on which field fired.
		boolean isHasCode = code.getText().length() > 0;
		boolean isHasPassword = password.getText().length() > 0;
		boolean isHasPhone = phone.getText().length() > 0;
		boolean isHasRealName = realName.getText().length() > 0;
		if (isHasPhone && isHasCode && isHasPassword && agreeView.isChecked() && isHasRealName) {
			findViewById(R.id.btn_sure).setEnabled(true);
		} else {
			findViewById(R.id.btn_sure).setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
