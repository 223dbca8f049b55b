/*
 * Shows the user's points: it sets a back-arrow header and an app-colored status bar, then writes
 * the integer "score" extra from the launching intent into tv_point.
 */
package com.torvenia.qihu.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;

/**
 * @描述：我的积分界面
 */
public class IntegralActivity extends BaseActivity{
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        initView();
        initData();
    }

    private void initView () {
        setHeaderFields(0,R.string.my_integral,0,R.drawable.ic_back,0,0);
        tintManager.setStatusBarTintResource(R.color.AppColor);
    }

    private void initData(){
        // A missing "score" extra falls back to 0, and adding an empty string turns the int into
        // its decimal text.
        int score = getIntent().getIntExtra("score",0);
        ((TextView)findViewById(R.id.tv_point)).setText(score+"");
    }

}
