/*
 * Splash screen that waits three seconds and then routes once. On a first launch it records that
 * the app has run and goes to the guide pages. Otherwise a logged-in user goes to the main screen
 * and anyone else to login. The launch flag lives in the private "system" preferences file, and
 * the pending delayed jump is dropped when the screen is destroyed.
 */
package com.torvenia.qihu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;

/** 
 * 启动页
 *
 */
public class StartPageActivity extends BaseActivity {

	/*** 欢迎页停留时间 ***/
	public static final int DELAY_TIME = 3000;

	/*** 系统设置 ***/
	public static final String PREFERENCE_SYSTEM = "system";
	/*** 第一次打开app ***/
	public static final String FLAG_NOT_FIRST = "notfirst";

	/**
	 * Created on the main thread, so the delayed routing runnable also runs there; onDestroy
	 * clears it from this handler.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_page);
        tintManager.setStatusBarTintResource(android.R.color.transparent);
		showStartup();
	}


	/**
	 * 判断是否是第一次打开
	 *
	 * @return true为第一次打开
	 */
	public boolean isFirstRun() {
		// A missing key reads as false, so a fresh install counts as a first run.
		return !getBooleanValue(PREFERENCE_SYSTEM, FLAG_NOT_FIRST);
	}

	/**
	 * 获取Boolean类型的Value
	 */
	public boolean getBooleanValue(String prefName, String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * 设置属性
	 */
	public void putBooleanValue(String key, Boolean value) {
		SharedPreferences sp = getSharedPreferences(PREFERENCE_SYSTEM,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the guide screen starts.
		sp.edit().putBoolean(key, value).commit();
	}


	/**
	 * 跳转到引导页
	 */
	public void toIntroduce() {
		Intent intent = new Intent(this, GuidePageActivity.class);
		startActivity(intent);
		finish();
	}

	private void showStartup() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 判断是否是第一次打开app
				if (isFirstRun()) {
					// The flag is set before leaving, so the guide appears only on the first
					// launch.
					putBooleanValue(FLAG_NOT_FIRST, true);
					toIntroduce();
				} else {
					if (isLogin()) {
						Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}

				}
			}

		}, DELAY_TIME);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 离开启动页后不再跳转
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
