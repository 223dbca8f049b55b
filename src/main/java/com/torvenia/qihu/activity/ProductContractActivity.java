/*
 * Applies for contracts on one appointment. The confirm button posts the appointment id from the
 * launching intent, a mailing address and a requested count to the server. onPostCreate captures
 * the intent and wires the button. requestContractApply reads both text fields at click time, and
 * a successful response closes the screen with a success toast.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;

import org.json.JSONObject;

public class ProductContractActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_contract);
        tintManager.setStatusBarTintResource(R.color.AppColor);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The intent is read once here and used at every click; a missing appointId extra becomes
        // 0.
        final Intent paramIntent = getIntent();
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContractApply(paramIntent.getIntExtra("appointId", 0));
            }
        });
    }

    protected void requestContractApply(int appointId) {
        final TextView addressView = (TextView) findViewById(R.id.et_contract_address);
        final TextView countView = (TextView) findViewById(R.id.et_contract_count);
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("appointId", appointId);
            paramJson.put("mailingAddress", addressView.getText().toString());
            // The count is parsed as a double, so "2" is sent as 2.0. Empty or non-numeric text
            // throws NumberFormatException before any request is sent.
            paramJson.put("applyContractNumber", Double.parseDouble(countView.getText().toString()));
            String url = getUrl("http://www.app-server.example/api/product/apply_contract");
            request(url, paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    finish();
                    printToast(getString(R.string.toast_product_apply_contract_success));
                }
                @Override
                public void onErrorResponse(final String errorMessage) {
                    
                }
            });
        } catch (Exception e) {
            // The catch takes Exception rather than JSONException, so a failed count parse also
            // lands here and shows the prompt toast.
            e.printStackTrace();
            printToast("请输入申请合同份数");
        }
    }
}
