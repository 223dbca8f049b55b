/*
 * Immutable notice holding a title and the URL of the page it opens.
 */
package com.torvenia.qihu.entity;

/**
 * 首页轮播公告
 */
public class SystemNotice {

	private String title;
	private String url;

	public SystemNotice(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
