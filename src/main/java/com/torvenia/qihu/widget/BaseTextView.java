/*
 * TextView that applies the FZLTHJW asset font. The XML constructor loads it with
 * Typeface.createFromAsset, while the code-only constructor gets it through TypeFaces.getTypeFace.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaseTextView extends TextView {
	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface typeface = Typeface.createFromAsset(
				context.getAssets(), "fonts/FZLTHJW.TTF");
		setTypeface(typeface);
	}

	public BaseTextView(Context context) {
		super(context);
		Typeface typeface = TypeFaces.getTypeFace(getContext(), "fonts/FZLTHJW.TTF");
		setTypeface(typeface);
	}

}
