/*
 * RelativeLayout that stacks a full-size ViewPager and a bottom-centred row of dots. Callers add
 * page views with addViewItem, then call show. show attaches click listeners that report the page
 * index, builds one dot per page and sets a fresh adapter over viewList. currentIndex follows the
 * pager's selected page, AutoPlayManager reads it to advance, and refreshIndicator repaints the
 * dots whenever it changes.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播控件：ViewPager 显示图片，底部一排圆点指示当前位置
 */
public class ImageIndicatorView extends RelativeLayout {

    private static final int INDICATOR_SIZE = 6;
    private static final int INDICATOR_MARGIN = 3;
    private static final int INDICATOR_BOTTOM = 8;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Pages added after show get no dot or click listener until show runs again.
     */
    protected List<View> viewList = new ArrayList<View>();
    /**
     * One dot per page, at the same index as its page in viewList.
     */
    private List<View> indicatorList = new ArrayList<View>();
    private OnItemClickListener onItemClickListener;
    private int currentIndex = 0;

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // The margin is given in dp and converted, so spacing scales with screen density.
        params.bottomMargin = dp2px(INDICATOR_BOTTOM);
        addView(indicatorLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                refreshIndicator();
            }
        });
    }

    /**
     * 添加一页，show() 时生效
     */
    public void addViewItem(View view) {
        viewList.add(view);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 根据已添加的页面生成指示点并显示
     */
    public void show() {
        indicatorLayout.removeAllViews();
        indicatorList.clear();
        for (int i = 0; i < viewList.size(); i++) {
            // Each iteration gets its own final copy, so each listener reports its own page index.
            final int position = i;
            viewList.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(v, position);
                    }
                }
            });
            View indicator = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(INDICATOR_SIZE), dp2px(INDICATOR_SIZE));
            params.leftMargin = dp2px(INDICATOR_MARGIN);
            params.rightMargin = dp2px(INDICATOR_MARGIN);
            indicatorLayout.addView(indicator, params);
            indicatorList.add(indicator);
        }
        // Reset so the dots start on the first page of the new adapter.
        currentIndex = 0;
        viewPager.setAdapter(new ImagePagerAdapter());
        refreshIndicator();
    }

    private void refreshIndicator() {
        for (int i = 0; i < indicatorList.size(); i++) {
            // Each dot gets its own drawable, so colouring one does not change the others.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // 当前页白色，其余半透明灰色
            dot.setColor(i == currentIndex ? Color.WHITE : Color.parseColor("#80888888"));
            indicatorList.get(i).setBackground(dot);
        }
    }

    public int getTotalCount() {
        return viewList.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    private int dp2px(float dp) {
        // densityDpi / 160 is the dp scale; for example, 6 dp at 480 dpi is 3 × 6 = 18 px,
        // rounded.
        return Math.round(getResources().getDisplayMetrics().densityDpi / 160f * dp);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison matches each
            // key to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            // Pages are the caller's own view objects, not recreated. destroyItem removes each one
            // so it can be added again when the pager needs it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Called with the page index captured in show.
     */
    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }
}
