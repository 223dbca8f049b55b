/*
 * A Button that runs a countdown on every click. The duration, tick interval, end text and unit
 * come from XML attributes, with defaults of 6000 ms, 1000 ms, "重新发送" and "秒". The button's own
 * click listener starts the timer and then forwards to the listener given through the nested
 * OnClickListener interface. Each tick disables the button and shows the remaining whole
 * intervals; finishing re-enables it and shows the end text.
 */
package com.welrelio.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welrelio.android.sdk.R;

public class CountDownButton extends Button {

	private static final int MILLIS_IN_FUTURE = 6000;
	private int DOWN_INTERVAL = 1000;
	private OnClickListener mLisener = null;
	private static final String END_TEXT		= "重新发送";
	private static final String UNIT = "秒";
	//倒计时
	private CountDownTimer mTimer = null;
	
	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		//获取属性
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton);
		final String finishText = array.getString(R.styleable.CountDownButton_endText) != null ? array.getString(R.styleable.CountDownButton_endText) : END_TEXT;
		final String unitText = array.getString(R.styleable.CountDownButton_unit) != null ? array.getString(R.styleable.CountDownButton_unit) : UNIT;
		int commonMillis = array.getInteger(R.styleable.CountDownButton_millisInFuture, MILLIS_IN_FUTURE);
		final int downInterval = array.getInteger(R.styleable.CountDownButton_countDownInterval, DOWN_INTERVAL);
		array.recycle();
		// The total must be an exact multiple of the interval; otherwise a toast appears and the
		// constructor returns with no timer and no click handling attached.
		if( commonMillis % downInterval != 0 ) {
			Toast.makeText(context, "倒计时控件总时间不能整除间隔时间", Toast.LENGTH_SHORT).show();
			return;
		} 
		mTimer = new CountDownTimer(commonMillis, downInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Disabling on every tick keeps the button from being clicked and restarted
				// mid-countdown.
				setEnabled(false);
				// Integer division truncates, so a tick at 5990 ms with a 1000 ms interval shows 5
				// followed by the unit.
				setText(millisUntilFinished / downInterval + unitText);
			}
			@Override
			public void onFinish() {
				setEnabled(true);
				setText(finishText);
			}
		};
		
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimer.start();
				if(mLisener != null ) {
					mLisener.onClick(v);
				}
			}
		});
	}
	

	
	/**
	 * This overload takes the nested interface; an android.view.View.OnClickListener resolves to
	 * View's method instead and replaces the timer-starting listener.
	 */
	public void setOnClickListener(OnClickListener listener) {
		this.mLisener = listener;
	}

	public interface OnClickListener{
		public void onClick(View v);
	}
}
