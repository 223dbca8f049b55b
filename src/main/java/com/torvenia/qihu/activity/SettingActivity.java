/*
 * Settings screen with two actions: it checks the server's latest version against the installed
 * one, and it logs out by clearing stored credentials and returning to the login screen.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.app.MyApplication;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeting);
		initView();
	}

	private void initView() {
		setHeaderFields(0,R.string.seeting,0,R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
	}

	/**
	 * Dispatches by view id; any other id does nothing.
	 */
	public void onClick(View view){
		switch (view.getId()){
			case R.id.tv_new_check:
				appInfoRequest();
				break;
			case R.id.btn_exit:
				exitApp();
				break;
		}
	}

	/**
	 * Credentials are cleared by storing empty strings rather than removing the keys; all contexts
	 * are then finished, and login opens with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void exitApp(){
		saveDataToLocal("token", "");
		saveDataToLocal("userId", "");
		saveDataToLocal("phone", "");
		saveDataToLocal("password", "");
		MyApplication.getInstance().finishAllContext();
		Intent intent=new Intent(this,LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void appInfoRequest(){
		request("http://www.app-server.example/api/user/get_app_info", appInfoJson(), Request.Method.POST, new IRequestCallBack() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject data = response.getJSONObject("data");
					// Only a strictly higher server versionCode reports a new version; an equal or
					// lower one counts as current. A missing field or unresolved package info is
					// logged and no toast is shown.
					if (data.getInt("versionCode") > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
						printToast("发现新版本" + data.getString("versionName"));
					} else {
						printToast("当前已是最新版本");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(String error) {

			}
		});
	}

	private JSONObject appInfoJson(){
		JSONObject json=new JSONObject();
		try {
			json.put("token", getStringLocalData("token"));
			json.put("device", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
