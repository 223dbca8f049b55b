/*
 * Maps linear animation time to cubic ease-in-out progress for Android animators, symmetric about
 * the midpoint.
 */
package com.welrelio.android.widget.animation;

import android.animation.TimeInterpolator;

/**
 * 三次方缓入缓出插值器(degree=3)
 * 前半段按三次方加速，后半段按三次方减速
 */
public class EaseInOutCubicInterpolator implements TimeInterpolator {

    /**
     * @param t 动画已播放时间占总时长的比例，间隔为[0,1]
     * @return v 插值后的进度
     */
    @Override
    public float getInterpolation(float t) {

        float v;
        // Doubling splits the input at 0.5 into two cubic halves.
        t = t * 2;
        if(t < 1) {
            v = (t * t * t) * 0.5f;
        } else {
            // Shifting t into [-1,0] mirrors the first half; for example, input 0.75 gives t=-0.5
            // and v=0.9375.
            v = 0.5f * ((t -= 2) * t * t) + 1;
        }
        return v;
    }
}
