/*
 * Edit screen for one shipping address that either creates a new address or modifies an existing
 * one, depending on the extras it was started with. initData reads length and addressId: a length
 * of 0 selects add mode, and any other value selects modify mode with the given id. The header's
 * save action is enabled only while the text field has text. On tap it sends the detail text with
 * blank province and city and isDefault "true", and either request closes the screen when a
 * response arrives.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class AdressChangeActivity extends BaseActivity
		implements
			View.OnClickListener {

	CheckableEditText adressEt;
	/**
	 * 0 means add and 1 means modify; set once in initData and read in onClick.
	 */
	int currentStatus;
	/**
	 * Set only in modify mode; in add mode it stays 0 and is not sent.
	 */
	private int addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress_change);
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Example: the list screen found two addresses, so length is 2, which gives modify mode
		// with the first address's id; with none, length is 0, which gives add mode.
		if (intent.getIntExtra("length", 0) == 0) {
			currentStatus = 0;
		} else {
			addressId = intent.getIntExtra("addressId", 0);
			currentStatus = 1;
		}
	}

	private void initView() {
		setHeaderFields(0, R.string.address, R.string.save,
				R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		adressEt = (CheckableEditText) findViewById(R.id.et_adress);
		findViewById(R.id.tv_right).setOnClickListener(this);
		adressEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The enabled state follows the text length, so clearing the field after typing
				// disables the save action again.
				if (adressEt.getText().length() > 0) {
					findViewById(R.id.tv_right).setEnabled(true);
				} else {
					findViewById(R.id.tv_right).setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			if (currentStatus == 0) {
				addAdressRequest();
			} else {
				modifyAddressRequest();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 添加收货地址
	 */
	private void addAdressRequest() {
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put("province", "");
			paramJson.put("city", "");
			paramJson.put("detailAddress", adressEt.getText().toString());
			paramJson.put("isDefault", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		request(getUrl("http://www.service-host.example/api/user/add_address_info"), paramJson, Request.Method.POST,
				new IRequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						// Finishes on any response without reading a code, unlike the bank
						// screens, which require 9000.
						finish();
					}

					@Override
					public void onErrorResponse(String error) {

					}
				});
	}

	/**
	 * 修改收货地址
	 */
	private void modifyAddressRequest() {
		JSONObject paramJson = new JSONObject();
		try {
			// This is the id the list screen passed in; in modify mode it is always present
			// because AdressActivity sets both extras together.
			paramJson.put("addressId", addressId);
			paramJson.put("province", "");
			paramJson.put("city", "");
			paramJson.put("detailAddress", adressEt.getText().toString());
			paramJson.put("isDefault", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		request(getUrl("http://www.service-host.example/api/user/modify_address_info"), paramJson, Request.Method.POST,
				new IRequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						finish();
					}

					@Override
					public void onErrorResponse(String error) {

					}
				});
	}

}
