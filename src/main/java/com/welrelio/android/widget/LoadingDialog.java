package com.welrelio.android.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.welrelio.android.sdk.R;
import com.welrelio.android.widget.animation.CircleProgress;

public class LoadingDialog extends ProgressDialog
{
	private CircleProgress mProgressView;

	public LoadingDialog(Context context)
	{
		super(context,R.style.dialog_style02);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_loading);

		// The progress view exists only after onCreate, which the first show() triggers. That is
		// why startAnim comes after super.show(), and hide and dismiss skip it before then.
		mProgressView = (CircleProgress) findViewById(R.id.progress);

		// 设置window背景
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Back and outside touches do not close it, so the caller must call dismiss.
		setCancelable(false);
	}

	@Override
	public void show()
	{
		super.show();

		mProgressView.startAnim();
	}

	@Override
	public void hide()
	{
		super.hide();
		if (mProgressView != null)
		{
			mProgressView.stopAnim();
		}
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		if (mProgressView != null)
		{
			mProgressView.stopAnim();
		}
	}
}
