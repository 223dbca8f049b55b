/*
 * Lets the user pick filter options for investment period, rebate ratio and expected yield, and
 * keeps each pick as a checked index in local storage. onCreate restores the three FilterViews
 * from the keys investPeriod, rebateRatio and incomeType. The OK button saves the indices and
 * returns RESULT_OK, and reset clears the views and stores -1 for all three keys. onStop saves the
 * current indices once more, so the stored values track the views whenever the screen stops.
 */
package com.torvenia.qihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.widget.FilterView;

public class ProductFilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_filter);
        tintManager.setStatusBarTintResource(R.color.AppColor);


        FilterView investPeriodView = (FilterView) findViewById(R.id.fv_invest_period);
        FilterView rebateView = (FilterView) findViewById(R.id.fv_rebate_period);
        FilterView yieldView = (FilterView) findViewById(R.id.fv_expect_yield);
        investPeriodView.setChecked(getIntLocalData("investPeriod"));
        rebateView.setChecked(getIntLocalData("rebateRatio"));
        // The incomeType key backs the expected-yield view, and the same key name is used in every
        // save below.
        yieldView.setChecked(getIntLocalData("incomeType"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterView investPeriodView = (FilterView) findViewById(R.id.fv_invest_period);
                FilterView rebateView = (FilterView) findViewById(R.id.fv_rebate_period);
                FilterView yieldView = (FilterView) findViewById(R.id.fv_expect_yield);
                // The result intent carries no extras. The caller gets only RESULT_OK and must
                // read the chosen indices from local storage.
                Intent intent = new Intent();
                final int investPeriodIdx = investPeriodView.getCheckedIndex();
                final  int rebateIdx = rebateView.getCheckedIndex();
                final int  yieldIdx = yieldView.getCheckedIndex();
                saveDataToLocal("investPeriod",investPeriodIdx);
                saveDataToLocal("rebateRatio",rebateIdx);
                saveDataToLocal("incomeType",yieldIdx);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterView investPeriodView = (FilterView) findViewById(R.id.fv_invest_period);
                FilterView yieldView = (FilterView) findViewById(R.id.fv_expect_yield);
                FilterView rebateView = (FilterView) findViewById(R.id.fv_rebate_period);
                investPeriodView.clear();
                yieldView.clear();
                rebateView.clear();
                // The screen stays open after reset. onStop later stores whatever index the
                // cleared views report, overwriting these -1 values.
                saveDataToLocal("investPeriod",-1);
                saveDataToLocal("rebateRatio",-1);
                saveDataToLocal("incomeType",-1);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving here as well means leaving by back or home keeps the current picks even without
        // pressing OK.
        FilterView investPeriodView = (FilterView) findViewById(R.id.fv_invest_period);
        FilterView rebateView = (FilterView) findViewById(R.id.fv_rebate_period);
        FilterView yieldView = (FilterView) findViewById(R.id.fv_expect_yield);
        final int investPeriodIdx = investPeriodView.getCheckedIndex();
        final int rebateIdx = rebateView.getCheckedIndex();
        final int yieldIdx = yieldView.getCheckedIndex();
        saveDataToLocal("investPeriod",investPeriodIdx);
        saveDataToLocal("rebateRatio",rebateIdx);
        saveDataToLocal("incomeType",yieldIdx);
    }

    /**
     * Range strings written as "low,high". The last entries of INVEST_PERIOD and INCOME_TYPE give
     * only a low bound, and REBATE_RATIO's last entry uses null as its high bound.
     */
    public static final String[] INVEST_PERIOD = {"0,12", "12,12", "13,23", "24,24", "24"};
    public static final String[] REBATE_RATIO = {"0,1", "1,3", "3,null",};
    public static final String[] INCOME_TYPE = {"0,8", "8,9.9", "10,11.9", "12"};
}
