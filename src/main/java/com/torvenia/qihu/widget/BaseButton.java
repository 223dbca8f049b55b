/*
 * Button that loads the FZLTHJW font from the app's assets and applies it in both constructors,
 * building a new Typeface object for every button created.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class BaseButton extends Button {
	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = Typeface.createFromAsset(
				context.getAssets(), "fonts/FZLTHJW.TTF");
		setTypeface(typeface);
	}

	public BaseButton(Context context) {
		super(context);
		Typeface typeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/FZLTHJW.TTF");
		setTypeface(typeface);
	}

}
