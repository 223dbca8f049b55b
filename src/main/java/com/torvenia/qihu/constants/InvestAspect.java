/*
 * Maps an investment domain number to its display name; 0 and any out-of-range value give an empty
 * string.
 */
package com.torvenia.qihu.constants;

/**
 * 投资领域（产品的investmentDomain）
 */
public class InvestAspect {

	/** 下标即领域编号，0为未知 */
	private static final String[] NAMES = {"", "房地产", "工商企业", "基础设施", "金融市场", "其他"};

	public static String getName(int aspect) {
		return (aspect > 0 && aspect < NAMES.length) ? NAMES[aspect] : "";
	}
}
