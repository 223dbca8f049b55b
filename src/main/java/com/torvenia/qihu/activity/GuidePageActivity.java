/*
 * Shows the guide layout with a transparent status bar. Its start button opens LoginActivity and
 * finishes this screen, so going back from login does not return here.
 */
package com.torvenia.qihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;

/**
 * 引导页（首次打开时由启动页进入）
 */
public class GuidePageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		tintManager.setStatusBarTintResource(android.R.color.transparent);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_guide_start :// 立即体验
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default :
				break;
		}
	}
}
