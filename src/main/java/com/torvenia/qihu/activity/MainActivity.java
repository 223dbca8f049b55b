/*
 * Hosts four tab fragments in a TabGroup, recolors the status bar for each tab, and sends refresh
 * messages to fragment handlers. The store tab at index 2 gets message 200 when it is selected and
 * when an activity result with request code 2 arrives. Pressing back twice within 2000 ms ends
 * every context through the application. A category click switches to tab 1 and posts a delayed
 * refresh that carries a productType. JPush is resumed and paused along with the activity.
 */
package com.torvenia.qihu.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torvenia.qihu.R;
import com.torvenia.qihu.app.MyApplication;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.base.BaseFragment;
import com.welrelio.android.widget.TabGroup;

/**
 * @描述：主界面
 */

public class MainActivity extends BaseActivity implements Handler.Callback {

    private TabGroup tabGroup = null;
    private long exitTime = 0;// 退出时间
    private static final int BACK_EXIT_DURATION = 2000;// 再按一次退出系统的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabGroup = (TabGroup) findViewById(R.id.tab_group);

        // With saved state, the no-argument attachContent() is used. Otherwise the four fragment
        // classes are given in tab order 0 to 3, which the index checks below rely on.
        if (savedInstanceState != null) {
            tabGroup.attachContent();
        } else {
            tabGroup.attachContent(R.id.fy_content, new Class[]{HomeFragment.class, ProductFragment.class,
                    StoreFragment.class, NoticeFragment.class});
        }
        tabGroup.setCurrentView(0);
        tintManager.setStatusBarTintResource(R.color.white);
        tabGroup.setOnTabSelectedListener(new TabGroup.OnTabSelectedListener() {
            @Override
            public void onTabSelect(int index) {
                if (index == 0) {
                    // Tab 0 gets a white bar, like the initial tab set above; every other tab gets
                    // AppColor.
                    tintManager.setStatusBarTintResource(android.R.color.white);
                } else {
                    tintManager.setStatusBarTintResource(R.color.AppColor);

                }
                if (index == 2) {// 切换到门店页面时刷新页面
                    ((BaseFragment) tabGroup.getFragment(index)).handler.sendEmptyMessage(200);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The condition holds only for request code 2, the store tab's index. Result code and data
        // are ignored.
        if (requestCode < 4 && requestCode == 2) {
            ((BaseFragment) tabGroup.getFragment(requestCode)).handler.sendEmptyMessage(200);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 按两次返回键退出系统
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ke) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ke.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: exitTime starts at 0, so a press at 10000 ms shows the toast and sets
            // exitTime to 10000. A press at 11500 (gap 1500) exits, while a press at 12500 (gap
            // 2500) shows the toast again. Returning true consumes back, so the default finish
            // never runs.
            if (System.currentTimeMillis() - exitTime > BACK_EXIT_DURATION) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().finishAllContext();
            }
            return true;
        }
        return super.onKeyDown(keyCode, ke);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    /**
     * Handles the product-category shortcuts. The message gets CODE_REFRESH and the bundle before
     * the switch fills it in; this works because setData keeps the Bundle reference. An unmatched
     * view id sends nothing, but the tab still switches. The 100 ms delay posts the refresh after
     * the tab switch.
     */
    public void onClick(View v) {// 产品分类
        tabGroup.setCurrentView(1);
        tintManager.setStatusBarTintResource(R.color.AppColor);
        BaseFragment frm = (BaseFragment) tabGroup.getFragment(1);
        Handler handler = frm.getHandler();
        Bundle data = new Bundle();
        Message msg = handler.obtainMessage();
        msg.what = ProductFragment.CODE_REFRESH;
        msg.setData(data);
        switch (v.getId()) {
            case R.id.ly_product_cat_trust:
                data.putInt("productType", 1);
                handler.sendMessageDelayed(msg, 100);
                break;
            case R.id.ly_product_cat_manager:
                data.putInt("productType", 2);
                handler.sendMessageDelayed(msg, 100);
                break;
            case R.id.ly_product_cat_fund:
                data.putInt("productType", 3);
                handler.sendMessageDelayed(msg, 100);
                break;
            case R.id.ly_product_cat_other:
                data.putInt("productType", 4);
                handler.sendMessageDelayed(msg, 100);
                break;
        }

    }
}
