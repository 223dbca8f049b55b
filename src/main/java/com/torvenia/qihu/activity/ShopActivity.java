/*
 * Shows the point shop web page inside a WebView, under a header titled with the shop string and a
 * back icon; the page address is a base URL plus a path that carries the locally stored user id.
 */
package com.torvenia.qihu.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;

public class ShopActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
        tintManager.setStatusBarTintResource(R.color.AppColor);
        setHeaderFields(0, R.string.shop, 0, R.drawable.ic_back, 0, 0);
		// The user id is read from local storage on every create, so the page always opens for
		// whichever user is stored at that moment.
		WebView webView = (WebView) findViewById(R.id.wb_shop);
		// The system property "qihu.shop.url" (ending with a slash) points the shop at another server.
		webView.loadUrl(System.getProperty("qihu.shop.url", "http://203.0.113.10/") + "user/myshop/point_shop?userid="+getStringLocalData("userId"));

	}

}
