/*
 * A layout that opens a SelectMenuWindow under itself when tapped, listing the strings from its
 * itemValues attribute. The window takes this view's listener and selected position when it is
 * built, then writes the chosen position back, so the next popup opens with that item checked.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrelio.android.sdk.R;

/**
 * description：锚式下拉菜单 <br>
 *
 *             <pre>
 *     &lt;com.welrelio.android.widget.SelectMenuAttachView
 *         android:id="@+id/aholdingButton"
 *         android:text="测试"
 *         app:itemValues="@array/array067" /&gt;
 * </pre>
 * 
 */
public class SelectMenuAttachView extends RelativeLayout {

	private OnItemSelectedListener selectedListener = null;

	/**
	 * Defaults to 0; the popup uses it as a child index to pre-check a radio button, so it must
	 * stay within the item count.
	 */
	private int selectedPosition;

	public SelectMenuAttachView(final Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获取属性
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SelectMenuAttachView);
		// 获取选项数组
		int wheelValueResId = ta.getResourceId(R.styleable.SelectMenuAttachView_itemValues, 0);
		// Read once at construction; every popup built later shares this array.
		final String[] itemValues = getResources().getStringArray(wheelValueResId);
		ta.recycle();

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh window is built and shown on every tap.
				new SelectMenuWindow(context, SelectMenuAttachView.this, itemValues);
			}
		});
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		selectedListener = listener;
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return selectedListener;
	}

	/**
	 * description：选中某一项的监听 <br>
	 * 
	 */
	public interface OnItemSelectedListener {

		/**
		 * 选中下拉菜单中某一项后触发
		 * 
		 * @param position
		 */
		void itemSelected(int position);
	}
}
