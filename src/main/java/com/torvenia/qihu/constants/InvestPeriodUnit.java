/*
 * Maps a period unit number to its suffix; 0 and out-of-range numbers give an empty string.
 */
package com.torvenia.qihu.constants;

/**
 * 投资期限单位（产品的investPeriodUnit）
 */
public class InvestPeriodUnit {

	/** 下标即单位编号：1天 2月 3年 */
	private static final String[] NAMES = {"", "天", "月", "年"};

	public static String getName(int unit) {
		return (unit > 0 && unit < NAMES.length) ? NAMES[unit] : "";
	}
}
