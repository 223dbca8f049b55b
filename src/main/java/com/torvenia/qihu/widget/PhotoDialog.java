/*
 * Bottom-anchored, full-width dialog with camera, album and cancel entries that reports the tapped
 * entry to OnItemClick as 0 for camera, 1 for photo and 2 for cancel, without dismissing itself,
 * so the caller must call dismiss.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.torvenia.qihu.R;

/**
 * 上传照片选择框
 **/
@SuppressLint("Instantiatable")
public class PhotoDialog extends Dialog implements View.OnClickListener {

    private OnItemClick onItemClick;
    private Context context;

    public PhotoDialog(Context context) {
        super(context, R.style.dialog_style01);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_photo).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * The listener is read at click time, so it may be set before or after show; while none is
     * set, taps do nothing.
     */
    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (onItemClick != null)
                    onItemClick.itemClick(2);
                break;
            case R.id.tv_camera:
                if (onItemClick != null)
                    onItemClick.itemClick(0);
                break;
            case R.id.tv_photo:
                if (onItemClick != null)
                    onItemClick.itemClick(1);
                break;
        }
    }

    public interface OnItemClick {
        public void itemClick(int position);
    }
}
