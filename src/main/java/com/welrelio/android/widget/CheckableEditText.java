/*
 * EditText whose check reports whether it holds non-blank text, and shows its hint as a short
 * toast when it does not.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * description：可校验的输入框，内容为空时提示其hint <br>
 */
public class CheckableEditText extends EditText implements Checkable {

	public CheckableEditText(Context context) {
		super(context);
	}

	public CheckableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean check() {
		// 内容为空（去掉首尾空格）时弹出hint
		if (getText().toString().trim().length() == 0) {
			CharSequence hint = getHint();
			// With no hint set the check still fails, only without a message.
			if (!TextUtils.isEmpty(hint)) {
				Toast.makeText(getContext(), hint, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}
}
