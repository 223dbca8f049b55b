/*
 * Shows the user agreement layout under a header set from a title string and a back icon, and
 * tints the status bar with the app colour.
 */
package com.torvenia.qihu.activity;

import android.os.Bundle;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agree);
		setHeaderFields(0, R.string.user_agree_title, 0, R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
	}

}
