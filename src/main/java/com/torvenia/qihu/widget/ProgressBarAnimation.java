/*
 * Animation that moves a progress bar's value linearly from one number to another over the
 * animation's run.
 */
package com.torvenia.qihu.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;

/**
 * 进度条从 from 增长到 to 的动画
 */
public class ProgressBarAnimation extends Animation {
    private TextRoundCornerProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(TextRoundCornerProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime already has the interpolator applied; from 20 to 80 at 0.5 sets
        // progress to 50.
        progressBar.setProgress(from + (to - from) * interpolatedTime);
    }
}
