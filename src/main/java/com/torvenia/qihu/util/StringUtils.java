/*
 * Static string helpers for checking http URLs and joining lists with commas.
 */
package com.torvenia.qihu.util;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否为http或https地址
	 */
	public static boolean isRealUrl(String url) {
		return url != null && url.trim().matches("(?i)https?://\\S+");
	}

	/**
	 * 以逗号连接，如[a, b]得到"a,b"，空列表得到""
	 */
	public static String listString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
