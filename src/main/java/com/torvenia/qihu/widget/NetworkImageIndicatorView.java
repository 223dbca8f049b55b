/*
 * Image carousel that builds its pages from image URLs, one center-cropped SimpleDraweeView per
 * URL, handed to the parent class through addViewItem.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 加载网络图片的轮播控件
 */
public class NetworkImageIndicatorView extends ImageIndicatorView {

    public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 每个地址生成一页图片，之后调用 show() 显示
     */
    public void setupLayoutByImageUrl(List<String> urlList) {
        // Cleared first so that a repeated call replaces the pages instead of appending to them.
        viewList.clear();
        for (String url : urlList) {
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            imageView.setImageURI(url);
            addViewItem(imageView);
        }
    }
}
