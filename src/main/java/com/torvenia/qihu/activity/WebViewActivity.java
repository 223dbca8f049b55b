/*
 * Loads the page named by the "url" intent extra into a WebView, under a titled header with a back
 * icon and an app-coloured status bar.
 */
package com.torvenia.qihu.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;

/**
 * 网页（首页公告），地址由"url"传入
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setHeaderFields(0, R.string.web_view_title, 0, R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		WebView webView = (WebView) findViewById(R.id.wv_content);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

}
