/*
 * ImageView that sets its image and/or background drawable to clickAlpha while pressed and back to
 * 255 when released.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AlphaImageView extends ImageView {

	/**
	 * Until setClickAlpha is called, both flags are false, so pressing changes nothing.
	 */
	private int clickAlpha;
	private boolean isImage;
	private boolean isBackground;
	public AlphaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClickAlpha(int alpha,boolean isImage,boolean isBackground) {
		clickAlpha = alpha;
		this.isImage = isImage;
		this.isBackground = isBackground;
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		int alpha = 255;
		if (pressed) {
			alpha = clickAlpha;
		} else {
			alpha = 255;
		}
		
		if( isImage ) {
			Drawable imageDrawable = getDrawable();
			if(imageDrawable != null) {
				getDrawable().setAlpha(alpha);
			}
		}
		if( isBackground ) {
			Drawable backgroundDrawable = getBackground();
			if(backgroundDrawable !=null){
				backgroundDrawable.setAlpha(alpha);
			}
		}
	}
	
}
