/*
 * Collects one product appointment (customer name, amount and pay date) and posts it with the
 * productId from the launching intent, closing the screen on success. The three inputs and the
 * confirm view are annotated fields, and onPostCreate is the first place that reads them, after
 * onCreate has set the layout. Tapping the date field opens a date dialog whose OK callback,
 * onClick(year, month, day), writes the date as text in the same pattern that
 * requestProductAppoint later parses.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.annotation.Required;
import com.torvenia.qihu.annotation.RequiredBind;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.widget.DatePickerWithButtonAboveDialog;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.DateUtil;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONObject;

/**
 * 产品预约页
 */
public class ProductAppointActivity extends BaseActivity implements DatePickerWithButtonAboveDialog.OnOkButtonClickListener {
    @Required(id = R.id.et_customer_name) // 客户名
    private CheckableEditText customerNameView;

    @Required(id = R.id.et_appoint_amount)
    private CheckableEditText appointAmountView;

    @Required(id = R.id.et_pay_date)
    private CheckableEditText payDateView;

    @RequiredBind(id = R.id.confirm) // 提交
    private View confirmView;
    /**
     * Built anew on each tap of the date field; kept in a field so onStop can dismiss whichever
     * dialog is showing.
     */
    private DatePickerWithButtonAboveDialog dateDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_appoint);
        tintManager.setStatusBarTintResource(R.color.AppColor);
    }

    /**
     * Listeners are attached here rather than in onCreate, and this is the first read of the
     * annotated view fields.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final Intent paramIntent = getIntent();
        String productName = null;
        // Without an intent, productName stays null and the label shows no text.
        if (paramIntent != null) {
            productName = paramIntent.getStringExtra("productName");
        }
        TextView productNameView = (TextView) findViewById(R.id.tv_product_name);
        productNameView.setText(productName);
        // 设置事件监听
        payDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog = new DatePickerWithButtonAboveDialog(ProductAppointActivity.this);
                dateDialog.setOkButtonListener(ProductAppointActivity.this);
                dateDialog.show();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // productId is read when the button is clicked; a missing extra gives 0.
                requestProductAppoint(paramIntent.getIntExtra("productId", 0));
            }
        });
    }

    private void requestProductAppoint(int productId) {
        // All three checks must pass. Because && short-circuits, checking stops at the first field
        // that fails, so the later fields are not checked on that tap.
        if (customerNameView.check() && appointAmountView.check() && payDateView.check()) {
            try {
                JSONObject paramJson = new JSONObject();
                paramJson.put("productId", productId);
                paramJson.put("customerName", customerNameView.getText().toString());
                // Amount text that is not a number makes parseDouble throw; the catch below prints
                // it and no request is sent.
                paramJson.put("appointAmount", Double.parseDouble(appointAmountView.getText().toString()));
                // Parsed with the same 年月日 pattern that onClick writes, so only text produced by
                // the date dialog is sure to parse.
                paramJson.put("payTime", DateUtil.getTime(payDateView.getText().toString(), "yyyy年MM月dd日") / 1000);
                request(getUrl("http://www.finance-app.example/api/product/appoint_product"), paramJson, Request.Method.POST, new IRequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        printToast(getString(R.string.toast_product_appoint_success));
                        finish();
                    }

                    @Override
                    public void onErrorResponse(String errorMessage) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Writes year, month and day around 年, 月 and 日 with no zero padding, for example 3 stays 3.
	 * The month is used exactly as the dialog delivers it.
	 */
	@Override
	public void onClick(int year, int month, int day) {
		TextView timeView = (TextView) findViewById(R.id.et_pay_date);
		timeView.setText(year+"年"+month+"月"+day+"日");
	}
	
	/**
	 * Dismissing the dialog in onStop keeps it from staying open once the activity is no longer
	 * visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if ((dateDialog != null) && dateDialog.isShowing()) {
			dateDialog.dismiss();
		}
	}
    
}
