/*
 * TextView that works as an on/off switch: it starts off, and each click flips the state, redraws
 * colors and text through updateStyle and notifies an optional listener.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * description：开关按钮，点击切换开/关 <br>
 */
public class ToggleButton extends TextView {

	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFCCCCCC;

	private boolean toggleOn = false;
	private OnToggleChanged mListener = null;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		updateStyle();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 每次点击切换状态并通知监听
				toggleOn = !toggleOn;
				updateStyle();
				if (mListener != null) {
					mListener.onToggle(toggleOn);
				}
			}
		});
	}

	public void setToggleOn() {
		toggleOn = true;
		// Does not notify the listener, unlike a click.
		updateStyle();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	private void updateStyle() {
		// Background, text color and the label 开 or 关 all follow toggleOn, so every state change
		// goes through here.
		setBackgroundColor(toggleOn ? COLOR_ON : COLOR_OFF);
		setTextColor(toggleOn ? Color.WHITE : 0xFF333333);
		setText(toggleOn ? "开" : "关");
	}

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}
}
