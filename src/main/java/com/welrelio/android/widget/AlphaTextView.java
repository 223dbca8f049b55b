/*
 * TextView that redraws its text colors with clickAlpha while pressed and with alpha 255 when
 * released.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlphaTextView extends TextView{

	/**
	 * Defaults to 0 until setClickAlpha is called, so pressed text would be fully transparent.
	 */
	private int clickAlpha;
	public AlphaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setClickAlpha(int alpha) {
		clickAlpha = alpha;
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			setTextColor(getTextColors().withAlpha(clickAlpha));
		} else {
			setTextColor(getTextColors().withAlpha(255));
		}
	}
}
