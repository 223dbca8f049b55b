/*
 * Shows the user's first shipping address from the server and switches the header's right-hand
 * action between add and change. The list is fetched again in every onStart, so coming back from
 * AdressChangeActivity shows the saved text. Each response stores the list length and the first
 * address's id, and the right-hand action passes both to AdressChangeActivity, which uses them to
 * choose between adding and modifying.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set by the latest list response; both stay 0 until one arrives, and AdressChangeActivity
	 * reads a length of 0 as add mode.
	 */
	int addressId, length;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress);
		initView();
	}

	private void initView() {
		setHeaderFields(0, R.string.address, R.string.add,
				R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		findViewById(R.id.tv_right).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		getAdressListRequest();
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			Intent intent = new Intent(this, AdressChangeActivity.class);
			intent.putExtra("length", length);
			intent.putExtra("addressId", addressId);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 收货地址请求
	 */
	private void getAdressListRequest() {
		request(getUrl("http://www.service-host.example/api/user/get_address_list"), null, Request.Method.POST, new IRequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray jsonData = response.getJSONArray("data");
					length = jsonData.length();
					// Only the first entry is used, and the address view is made visible only on
					// this branch.
					if (length != 0) {
						JSONObject jsonAdress = jsonData.getJSONObject(0);
						findViewById(R.id.tv_adress).setVisibility(
								View.VISIBLE);
						((TextView) findViewById(R.id.tv_adress))
								.setText(jsonAdress.getString("addressDetail"));
						addressId = jsonAdress.getInt("addressId");

						// The label becomes change when an address exists, matching the modify
						// path that AdressChangeActivity takes for a non-zero length.
						setHeaderFields(0, R.string.address, R.string.change,
								R.drawable.ic_back, 0, 0);
					} else {
						setHeaderFields(0, R.string.address, R.string.add,
								R.drawable.ic_back, 0, 0);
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
