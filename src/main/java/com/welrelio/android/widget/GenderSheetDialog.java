package com.welrelio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.welrelio.android.sdk.R;

/**
 * description：性别选择框（使用两个TextView） <br/>
 * xml文件：dialog_gender_sheet.xml<br/>
 * 示例：
 * 
 *         GenderSheetDialog dialog = GenderSheetDialog.newInstance(MainActivity.this);
 *         dialog.setOnChangeListener(new OnValueChangedListener() {
 *
 *             @Override
 *             public void afterChanged(String value) {
 *                 Log.i("***", value);
 *             }
 *         }); dialog.show();
 * 
 */
public class GenderSheetDialog extends Dialog {

	/**
	 * The last dialog made, shared by every caller with the same context. Its listener is whichever
	 * one was set last.
	 */
	private static GenderSheetDialog dialog = null;

	private OnValueChangedListener onChangeListener = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	private GenderSheetDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_gender_sheet);

		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.tv_male).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs.
				dismiss();

				TextView tv = (TextView) v;

				if (onChangeListener != null) {
					// The listener gets the button's displayed text, not a code, so editing the
					// label text in the layout changes the value callers receive.
					onChangeListener.afterChanged(tv.getText().toString());
				}
			}
		});

		findViewById(R.id.tv_female).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				TextView tv = (TextView) v;

				if (onChangeListener != null) {
					onChangeListener.afterChanged(tv.getText().toString());
				}
			}
		});
	}

	/**
	 * Calls with the same context get the same instance; another context gets a new one. The
	 * window is configured only on creation.
	 */
	public static GenderSheetDialog newInstance(Context context) {
		if (dialog == null || ((ContextWrapper) dialog.getContext()).getBaseContext() != context) {
			dialog = new GenderSheetDialog(context);

			// 设置dialog的大小
			Window window = dialog.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置window背景
			window.setGravity(Gravity.BOTTOM);// 设置window显示到底部
		}
		return dialog;
	}

	public void setOnChangeListener(OnValueChangedListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	/**
	 * description：值变更监听 <br>
	 * 
	 */
	public interface OnValueChangedListener {

		/**
		 * 改变后的数值
		 * 
		 * @param value
		 */
		void afterChanged(String value);
	}
}
