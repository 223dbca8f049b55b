/*
 * A text view that, when clicked, opens a popup along the bottom of the screen holding a wheel of
 * the strings from its wheelValues attribute. The popup and its wheel are built on the first click
 * and reused on every later one. Scrolling the wheel writes the value at the wheel's position into
 * the text, and each click flips the view's selected state through clickFlag and updateStyle.
 */
package com.welrelio.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrelio.android.sdk.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * description：点击后在底部弹出滚轮选择框的文本控件，弹出窗口宽度充满屏宽度 <br>
 * 
 */
public class WheelTextView extends TextView {

	public static final String TAG = "WheelTextView";

	/**
	 * Holds the selected state to apply next; each click sets it to the opposite of isSelected.
	 */
	private boolean clickFlag = false;

	/**
	 * Null until the first click; it is created once and then only shown again.
	 */
	private PopupWindow window;

	// 滚轮选项数组
	private String[] wheelValues;

	// 屏幕宽度
	private int screenWidth;

	// 弹出窗口的高度
	private int windowHeight = 0;

	public WheelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// /////////////////
		// 初始化默认属性 //
		// //////////////////

		// 获取屏幕的宽度
		if (context instanceof Activity) {
			Activity ac = (Activity) context;
			DisplayMetrics dm = new DisplayMetrics();
			ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Stays 0 for a non-Activity context, but showPopupWindow returns early in that case
			// anyway.
			screenWidth = dm.widthPixels;
		}

		// 获取属性
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WheelTextView);
		// 获取滚轮选项
		int wheelValueResId = ta.getResourceId(R.styleable.WheelTextView_wheelValues, 0);
		wheelValues = getResources().getStringArray(wheelValueResId);
		// 获取弹出窗口高度
		windowHeight = (int) ta.getDimension(R.styleable.WheelTextView_wheelHeight, 100);
		ta.recycle();

		if (wheelValues == null) {
			Log.e(TAG, "未在xml中配置属性：wheelValues");
		}

		// ////////////////
		// 初始化监听   //
		// //////////////////

		setClickable(true);

		// 设置点击事件
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 更改状态  改变选中样式
				clickFlag = !isSelected();

				if (window == null) {
					createPopupWindow();
				}
				showPopupWindow();

				updateStyle();
			}
		});
	}

	/**
	 * 创建弹出窗口
	 */
	private void createPopupWindow() {
		// 自定义window对象
		window = new CustomPopupWindow(getContext(), this);

		// 设置背景
		window.setBackgroundDrawable(getResources().getDrawable(android.R.color.holo_blue_bright));

		// 窗口内容
		View contentView = View.inflate(getContext(), R.layout.wheel_content, null);
		window.setContentView(contentView);

		// Filled from the current text when the wheel is built, so later clicks reuse that wheel
		// and do not re-match the text.
		loadWheelView(contentView);
	}

	private WheelView loadWheelView(View parentView) {
		WheelView wv = (WheelView) parentView.findViewById(R.id.wheel);
		wv.setViewAdapter(new MyAdapter(getContext(), wheelValues));

		// 默认选中项
		for (int i = 0; i < wheelValues.length; i++) {
			// The wheel's starting position follows the current text; with duplicates the last
			// match wins, and with no match no position is set here.
			if (wheelValues[i].equals(getText().toString())) {
				wv.setCurrentItem(i, true);
			}
		}

		// 绑定滚动监听
		wv.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				// Guards the array index before the chosen value is copied into the text.
				if (wheelValues != null && newValue < wheelValues.length) {
					setText(wheelValues[newValue]);
				}
			}
		});

		return wv;
	}

	/**
	 * 初始化窗口并显示
	 */
	private void showPopupWindow() {
		// Does nothing without a created window or an Activity context, since the popup is
		// anchored to the Activity's content view.
		if (window == null || !(getContext() instanceof Activity)) {
			return;
		}

		Activity ac = (Activity) getContext();

		window.setWidth(screenWidth);
		window.setHeight(windowHeight);

		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(R.style.dialogstyle_down_up);

		window.showAtLocation((View) ac.findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -windowHeight);
	}

	/**
	 * description：更新样式 <br>
	 * 
	 */
	private void updateStyle() {
		// The selected state set here lets selector drawables or text colors show whether the
		// popup was opened.
		setSelected(clickFlag);
	}

}
