/*
 * Password change screen with three fields (old, new, repeat) that together gate the confirm
 * button, and a request that sends MD5 hashes of the old and new passwords. Each field uses this
 * activity as its TextWatcher, so every edit checks all three lengths again. The new and repeat
 * fields must match exactly before anything is sent. On a 9000 reply the new hash is stored
 * locally under "password" and the screen closes.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.StringUtil;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 * @ClassName: ChangePasswordActivity
 */
public class ChangePasswordActivity extends BaseActivity implements TextWatcher {

	private CheckableEditText oldpasswordView, passwordView, rePasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		setHeaderFields(0, R.string.change_password, 0, R.drawable.ic_back, 0,
				0);

		oldpasswordView = (CheckableEditText) findViewById(R.id.et_old_password);
		passwordView = (CheckableEditText) findViewById(R.id.et_new_password);
		rePasswordView = (CheckableEditText) findViewById(R.id.et_new_repassword);

		oldpasswordView.addTextChangedListener(this);
		passwordView.addTextChangedListener(this);
		rePasswordView.addTextChangedListener(this);

		// Starts disabled; only onTextChanged turns it on, once all three fields have text.
		findViewById(R.id.btn_sure).setEnabled(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_sure:
			changePassword();
			break;

		default:
			break;
		}
	}

	/**
	 * 密码修改请求
	 */
	private void changePassword() {

		// Plain string equality, so "abc" and "abc " differ; a mismatch only shows a toast and
		// sends nothing.
		if (passwordView.getText().toString()
				.equals(rePasswordView.getText().toString())) {

			JSONObject jsonParams = new JSONObject();
			try {
				// Both passwords go out as StringUtil.md5 hashes, never as the typed text.
				jsonParams.put("oldPassword",
						StringUtil.md5(oldpasswordView.getText().toString()));
				jsonParams.put("password",
						StringUtil.md5(passwordView.getText().toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			request(getUrl("http://www.service-host.example/api/user/modify_password"), jsonParams, Request.Method.POST,
					new IRequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("code") == 9000) {
									// Saved only after the server reports 9000, so a rejected
									// change leaves the stored value as it was.
									saveDataToLocal(
											"password",
											StringUtil.md5(passwordView
													.getText().toString()));
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String error) {

						}
					});
		} else {
			printToast("密码和重复密码要一致");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: old "a", new "b" and an empty repeat field keep the button disabled; typing
		// into the repeat field enables it.
		if (oldpasswordView.getText().length() > 0
				&& passwordView.getText().length() > 0
				&& rePasswordView.getText().length() > 0) {
			findViewById(R.id.btn_sure).setEnabled(true);
		} else {
			findViewById(R.id.btn_sure).setEnabled(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
