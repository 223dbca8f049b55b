/*
 * Progress bar that draws its progress as a white percentage label on top of the bar. setProgress
 * passes each new value to setText, which rebuilds the label. onDraw then measures that label and
 * places it at mid-height.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressBar extends ProgressBar {

	/**
	 * Created by initText in every constructor, before any drawing can use it.
	 */
	Paint mPaint;
	Rect rect = new Rect();
	String text;

	public CustomProgressBar(Context context) {
		super(context);
		initText();
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The label is refreshed here, so it only changes through this override.
		setText(progress);
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
			}
		}, 1000);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// Centres the text at half the filled width: progress 60 of max 100 on a 400 px bar gives
		// 120, minus half the text width.
		int x = (int) (getProgress() * 1.00 / getMax() * getWidth() / 2.00) - rect.centerX();
		// Text bounds are measured from the baseline, so centerY is negative. For example, height
		// 40 with bounds top -20 and bottom 0 gives centerY -10, so y = 20 + 10 = 30, which puts
		// the text's middle at mid-height.
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(text, x, y, mPaint);
	}

	private void initText() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
	}

	public void setText(int progress) {
		// Integer percent of max, truncated: progress 37 of max 200 gives 3700 / 200 = 18, so the
		// label is "18%". A max of 0 would divide by zero.
		int i = (progress * 100) / this.getMax();
		text = String.valueOf(i) + "%";
	}
}
