/*
 * Collects bank account details and posts them to the add-bank endpoint. The header's right-hand
 * text works as the save action: tapping it runs each field's check and, if all pass, sends a JSON
 * body built from the five fields, the stored token and user id, and the toggle state. A reply
 * code of 9000 closes the screen, and any other code shows the server's msg as a toast. The toggle
 * starts on, so a new card is sent as default unless the user turns it off.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.os.Bundle;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.widget.CheckableEditText;
import com.welrelio.android.widget.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankActivity extends BaseActivity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {

	/**
	 * Mirrors the toggle and starts true to match setToggleOn in initView.
	 */
	private boolean isDefault = true;
	private ToggleButton defaultBtn;
	private CheckableEditText adressEt, bankEt, accountNameEt, bankNameEt,
			bankNumberEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		initView();
	}

	private void initView() {
		setHeaderFields(0, R.string.add_bank, R.string.save,
				R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		findViewById(R.id.tv_right).setOnClickListener(this);

		defaultBtn = (ToggleButton) findViewById(R.id.tg_is_default);
		defaultBtn.setOnToggleChanged(this);
		defaultBtn.setToggleOn();
		adressEt = (CheckableEditText) findViewById(R.id.et_bank_adress);
		bankEt = (CheckableEditText) findViewById(R.id.et_bank);
		accountNameEt = (CheckableEditText) findViewById(R.id.et_account_name);
		bankNameEt = (CheckableEditText) findViewById(R.id.et_bank_name);
		bankNumberEt = (CheckableEditText) findViewById(R.id.et_bank_number);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:// 保存
			addBankRequest();
			break;

		default:
			break;
		}
	}

	@Override
	public void onToggle(boolean on) {
		if (on) {
			isDefault = true;
		} else {
			isDefault = false;
		}
	}

	/**
	 * 添加银行卡
	 */
	private void addBankRequest() {
		// The && chain stops at the first failing check, so no request is sent unless all five
		// fields pass.
		if (bankNameEt.check() && bankNumberEt.check() && accountNameEt.check()
				&& adressEt.check() && bankEt.check()) {
			request("http://www.service-host.example/api/user/add_bank_info", addBankJson(), Request.Method.POST, new IRequestCallBack() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// On 9000 the screen finishes; BankActivity, which starts this screen for
						// a result, reloads its list in onActivityResult.
						if (response.getInt("code") == 9000) {
							finish();
						} else {
							printToast(response.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onErrorResponse(String error) {
				}
			});
		}
	}

	/**
	 * A JSONException during put is only logged, so the object built so far is still returned.
	 * Note the mapping: bankEt fills bankName and bankNameEt fills branchName.
	 */
	private JSONObject addBankJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", getStringLocalData("token"));
			json.put("userId", getStringLocalData("userId"));
			json.put("bankName", bankEt.getText().toString());
			json.put("address", adressEt.getText().toString());
			json.put("branchName", bankNameEt.getText().toString());
			json.put("bankNo", bankNumberEt.getText().toString());
			json.put("userName", accountNameEt.getText().toString());
			// Sent as the string "true" or "false", whereas BankActivity's modify request sends a
			// JSON boolean.
			json.put("isDefault", isDefault ? "true" : "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
