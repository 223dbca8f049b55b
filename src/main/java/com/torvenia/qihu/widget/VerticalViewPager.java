/*
 * Turns ViewPager's horizontal paging into vertical paging. The page transformer cancels each
 * page's horizontal slide and moves it by its height instead, while touch coordinates are remapped
 * so that a vertical drag looks horizontal to the paging logic.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直方向翻页的 ViewPager：页面变换抵消横向位移改为纵向，触摸事件交换 x/y
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one position away are hidden; the others are shifted back by their
            // width and down by position times height, e.g. position 0.5 on an 800 px page gives
            // translationY 400.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    /**
     * Scales y into the width range and x into the height range, so calling it twice restores the
     * event: on a 400x800 view (100,600) becomes (300,200) and then (100,600) again.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // 还原坐标，子控件收到原始事件
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
