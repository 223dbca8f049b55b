/*
 * CheckableEditText that sets its typeface from the fonts/FZLTHJW.TTF path through TypeFaces when
 * built from XML.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welrelio.android.widget.CheckableEditText;

/**
 * 使用 FZLTHJW 字体的可校验输入框
 */
public class BaseEditText extends CheckableEditText {
	public BaseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypeFaces.getTypeFace(context, "fonts/FZLTHJW.TTF"));
	}
}
