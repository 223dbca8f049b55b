/*
 * Wheel adapter that shows the given String array, one item per index.
 */
package com.welrelio.android.widget;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * description：滚轮的字符串数组适配器 <br>
 */
public class MyAdapter extends AbstractWheelTextAdapter {

	private String[] items;

	public MyAdapter(Context context, String[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// The array must not be null; its length is the item count, and getItemText needs an index
		// within it.
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index];
	}
}
