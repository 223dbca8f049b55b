/*
 * Drives an ImageIndicatorView carousel by reposting one Runnable on a main-thread Handler. loop
 * schedules the first run after startTime. Each run advances one page, wrapping with a modulo,
 * then schedules itself again after timeInterval. Turning broadcastEnable off ends the chain at
 * the next run.
 */
package com.torvenia.qihu.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * 轮播图自动播放：延迟 startTime 后每隔 timeInterval 翻到下一页，末页后回到第一页
 */
public class AutoPlayManager {
    private ImageIndicatorView indicatorView;
    private boolean broadcastEnable = false;
    private long startTime = 3000;
    private long timeInterval = 3000;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (!broadcastEnable) {
                return;
            }
            int count = indicatorView.getTotalCount();
            if (count > 0) {
                // With 3 pages, index 2 moves to (2+1)%3 = 0; a count of 0 skips the move but
                // keeps rescheduling.
                indicatorView.setCurrentItem((indicatorView.getCurrentIndex() + 1) % count);
            }
            handler.postDelayed(this, timeInterval);
        }
    };

    public AutoPlayManager(ImageIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setBroadcastEnable(boolean broadcastEnable) {
        this.broadcastEnable = broadcastEnable;
    }

    public void setBroadcastTimeIntevel(long startTime, long timeInterval) {
        this.startTime = startTime;
        this.timeInterval = timeInterval;
    }

    public void loop() {
        if (broadcastEnable) {
            // Removing first stops repeated loop calls from running parallel chains.
            handler.removeCallbacks(playRunnable);
            handler.postDelayed(playRunnable, startTime);
        }
    }
}
