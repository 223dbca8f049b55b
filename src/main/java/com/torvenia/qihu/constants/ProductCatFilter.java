/*
 * Maps a product type to its filter label; out-of-range types fall back to the index 0 label, not
 * to an empty string.
 */
package com.torvenia.qihu.constants;

/**
 * 产品分类筛选（productType，0为全部）
 */
public class ProductCatFilter {

	private static final String[] NAMES = {"全部", "信托", "资管", "私募", "PE/AC"};

	public static String getName(int productType) {
		return (productType >= 0 && productType < NAMES.length) ? NAMES[productType] : NAMES[0];
	}
}
