/*
 * Bottom-anchored, full-width share sheet that turns each tapped entry into a position code from 0
 * to 6, as listed on PositionInterface, and hands it to the interface given to the constructor.
 * After any handled tap it dismisses itself, but only when that interface is non-null; with a null
 * interface taps neither report nor close the sheet.
 */
package com.torvenia.qihu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.torvenia.qihu.R;

/**
 * 分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private PositionInterface positionInterface;

    public ShareDialog(Context context, PositionInterface positionInterface) {
        super(context, R.style.dialog_style02);
        this.positionInterface = positionInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set ahead of setContentView, because window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        // Applied after the content is set, so the window spans the screen width while its height
        // follows the layout.
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.ly_qq).setOnClickListener(this);
        findViewById(R.id.ly_qzone).setOnClickListener(this);
        findViewById(R.id.ly_email).setOnClickListener(this);
        findViewById(R.id.ly_wechat).setOnClickListener(this);
        findViewById(R.id.ly_moments).setOnClickListener(this);
        findViewById(R.id.ly_weibo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The null check wraps both the switch and dismiss, so without an interface the sheet can
        // only be closed from outside.
        if (positionInterface != null) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    positionInterface.positionClick(0);
                    break;
                case R.id.ly_qq:
                    positionInterface.positionClick(1);
                    break;
                case R.id.ly_qzone:
                    positionInterface.positionClick(2);
                    break;
                case R.id.ly_email:
                    positionInterface.positionClick(3);
                    break;
                case R.id.ly_wechat:
                    positionInterface.positionClick(4);
                    break;
                case R.id.ly_moments:
                    positionInterface.positionClick(5);
                    break;
                case R.id.ly_weibo:
                    positionInterface.positionClick(6);
                    break;
            }
            // Reached for every registered view, so cancel closes the sheet the same way a share
            // entry does.
            dismiss();
        }
    }

    public interface PositionInterface {

        // 0 cancel
        // 1 QQ
        // 2 QQ空间
        // 3 email
        // 4 微信
        // 5 朋友圈
        // 6 weibo
        public void positionClick(int position);
    }
}
