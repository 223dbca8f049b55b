/*
 * Enum of product status codes, each carrying its int status value, 2 for StopAppoint.
 */
package com.torvenia.qihu.constants;

/**
 * 产品状态（产品的status）
 */
public enum ProductStatus {
	/** 停止预约 */
	StopAppoint(2);

	private final int value;

	ProductStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
