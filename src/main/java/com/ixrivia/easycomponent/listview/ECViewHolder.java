/*
 * Caches the views of one list row by id, so repeated binds of a recycled row look each id up in
 * the view tree only on a miss.
 */
package com.ixrivia.easycomponent.listview;

import android.util.SparseArray;
import android.view.View;

/**
 * 功能：列表行的控件缓存
 */
public class ECViewHolder {

	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();

	public ECViewHolder(View convertView) {
		this.convertView = convertView;
	}

	/**
	 * 功能：按id取得行内的控件（找到后缓存）
	 */
	public View getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = convertView.findViewById(id);
			views.put(id, view);
		}
		return view;
	}

}
