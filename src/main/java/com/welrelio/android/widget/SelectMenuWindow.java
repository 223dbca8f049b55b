/*
 * A popup holding one radio button per item, shown as a drop-down under a SelectMenuAttachView as
 * soon as it is constructed. Each button's id and tag equal its index, so the checked id is also
 * the item position. It pre-checks the view's saved position, ignores the change event that
 * causes, and on any later change reports the position, stores it back on the view and dismisses
 * itself.
 */
package com.welrelio.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welrelio.android.sdk.R;

public class SelectMenuWindow extends PopupWindow {

	private String[] itemValues;

	private int windowHeight;

	/**
	 * Stays 0 when the context is not an Activity, which then gives the popup zero width.
	 */
	private int screenWidth;

	private Handler handler = new Handler();

	private SelectMenuAttachView touchView;

	/**
	 * Consumes the change event fired by the pre-check, so only the user's own choice reaches the
	 * listener.
	 */
	private boolean isFirst = true;

	private SelectMenuAttachView.OnItemSelectedListener selectedListener = null;

	public SelectMenuWindow(Context context, SelectMenuAttachView touchView, String[] itemValues) {
		super(context);
		this.touchView = touchView;
		this.itemValues = itemValues;

		this.selectedListener = touchView.getOnItemSelectedListener();

		// 获取屏幕的宽度
		if (context instanceof Activity) {
			Activity ac = (Activity) context;
			DisplayMetrics dm = new DisplayMetrics();
			ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}

		setBackgroundDrawable(context.getResources().getDrawable(android.R.color.white));

		RadioGroup contentView = (RadioGroup) View.inflate(context, R.layout.select_menu_content, null);

		// 添加选项
		for (int i = 0; i < this.itemValues.length; i++) {
			RadioButton itemView = (RadioButton) View.inflate(context, R.layout.select_menu_content_item, null);
			itemView.setText(itemValues[i]);
			itemView.setId(i);
			itemView.setTag(i);

			contentView.addView(itemView);

			if (i == 0) {
				int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				itemView.measure(w, h);
				// The first item's height times the item count; an item 48 px tall with 5 items
				// gives a window 240 px high.
				windowHeight = itemView.getMeasuredHeight() * itemValues.length;
			}
		}

		contentView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (isFirst) {
					isFirst = false;
				} else {
					// Dismissal waits 100 ms, so the newly checked state can be seen before the
					// popup closes.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							dismiss();
						}
					}, 100);

					// 响应事件
					if (selectedListener != null) {
						selectedListener.itemSelected(checkedId);
					}

					Log.i("*******", checkedId + "");

					touchView.setSelectedPosition(checkedId);
				}
			}
		});

		// The selection listener is already attached here, so the pre-check that follows raises
		// the first change event, which isFirst absorbs.
		setContentView(contentView);

		// 默认已选择
		((RadioButton) contentView.getChildAt(touchView.getSelectedPosition())).setChecked(true);

		// 初始化窗口并显示
		showPopupWindow();
	}

	/**
	 * 初始化窗口并显示
	 */
	private void showPopupWindow() {
		setWidth(screenWidth);
		setHeight(windowHeight);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		// Places the popup under the attach view, 10 px lower than its bottom edge.
		showAsDropDown(touchView, 0, 10);
	}

}
