/*
 * Application subclass that initialises Fresco after the base setup, and exposes itself by casting
 * the base singleton.
 */
package com.torvenia.qihu.app;

import android.app.Activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welrelio.android.sdk.BaseApplication;

/**
 * 应用入口
 */
public class MyApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
	}

	public static MyApplication getInstance() {
		return (MyApplication) BaseApplication.getInstance();
	}

	/**
	 * 关闭所有记录的Activity（退出应用）
	 */
	public void finishAllContext() {
		// activityList comes from BaseApplication; it is cleared after the loop so the finished
		// activities are no longer referenced.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
