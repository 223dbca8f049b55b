/*
 * Bottom-anchored dialog with a single scroll wheel over a string array; the sure button passes
 * the row shown on the wheel to SureCancelInterface.sure, and the cancel button calls cancel.
 * onCreate builds the views, attaches the listeners and then binds the data, and the wheel's
 * change listener keeps mData in step with the current row. setDatas must be called before the
 * dialog is first shown, because setUpData indexes the array at that point.
 */
package com.torvenia.qihu.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.torvenia.qihu.R;
import com.torvenia.qihu.interfaces.SureCancelInterface;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 单项的滚轮
 **/
@SuppressLint("Instantiatable")
public class SingleDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Used to build the wheel adapter.
     */
    private Context context;
    private WheelView mView;

    private SureCancelInterface mInterface;

    private String[] mDatas;

    /**
     * The row shown: set when the data is set up and again in onChanged, and passed to sure().
     */
    private String mData;

    /**
     * Read only in onCreate and onChanged; a new array set after the dialog is created does not
     * rebind the wheel's adapter.
     */
    public void setDatas(String[] mDatas) {
        this.mDatas = mDatas;
    }

    public SingleDialog(Context context, SureCancelInterface mInterface) {
        super(context, R.style.dialog_style01);
        this.context = context;
        this.mInterface = mInterface;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setUpViews();
        setUpListener();
        setUpData();
    }

    // UI组件初始化
    private void setUpViews() {
        mView = (WheelView) findViewById(R.id.id_view);
    }

    // 设置监听
    private void setUpListener() {
        mView.addChangingListener(this);
        findViewById(R .id.tv_sure).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    // 设置数据
    private void setUpData() {
        mView.setViewAdapter(new ArrayWheelAdapter<String>(context, mDatas));
        // Seeds mData with the wheel's starting row so sure reports a value even if the user never
        // scrolls; an empty array fails here.
        mData = mDatas[mView.getCurrentItem()];
        mView.setVisibleItems(7);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Reads the wheel's current item rather than newValue, indexing the same array the adapter
        // was built from.
        mData = mDatas[wheel.getCurrentItem()];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            // Dismisses before calling back; with no interface the click is ignored and the dialog
            // stays open.
            if (mInterface != null) {
                dismiss();
                mInterface.cancel();
            }
            break;

        case R.id.tv_sure:
            if (mInterface != null) {
                dismiss();
                mInterface.sure(mData);
            }
            break;
        }
    }
}
