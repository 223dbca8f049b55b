/*
 * Carousel image record with a settable image URL and the id of the product it belongs to.
 */
package com.torvenia.qihu.entity;

/**
 * 首页轮播图
 */
public class RollImage {

	private String imageUrl;
	private int productId;

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}
}
