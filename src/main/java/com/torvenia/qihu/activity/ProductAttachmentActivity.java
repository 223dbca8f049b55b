/*
 * Takes an email address for one product and posts it, with the product id from the launching
 * intent, to the server. The screen closes once the server answers. onCreate registers this
 * activity as the email field's TextWatcher and starts with the confirm button disabled.
 * onTextChanged enables the button only while the field holds text, so onClick reaches
 * getProductAttachment only with a non-empty address. initData must run before any click, because
 * the request body reads productId.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.widget.BaseEditText;
import com.welrelio.android.sdk.IRequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAttachmentActivity extends BaseActivity implements TextWatcher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_attachment);
        tintManager.setStatusBarTintResource(R.color.AppColor);
        emialView = (BaseEditText)findViewById(R.id.et_contract_address);
        emialView.addTextChangedListener(this);
        findViewById(R.id.btn_sure).setEnabled(false);
        initData();
    }

    private void initData() {
        // A missing productId extra yields 0, and that 0 is sent as is.
        productId = getIntent().getIntExtra("productId", 0);
    }

    private void getProductAttachment() {
        JSONObject paramJson = new JSONObject();
        try {
            // The body carries the product id and the raw email text as typed, with no trimming or
            // format check.
            paramJson.put("productId", productId);
            paramJson.put("email", emialView.getText().toString());
            String url = getUrl("http://www.app-server.example/api/product/get_product_attachment");
            // Success finishes the activity without a message. An error response does nothing, so
            // the user stays here and can press confirm again.
            request(url, paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    finish();
                }

                @Override
                public void onErrorResponse(final String errorMessage) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClick(final android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                getProductAttachment();
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field's full current text rather than the change delta. Typing "a" enables
        // confirm, and deleting that character disables it again.
        if(emialView.getText().length() > 0) {
            findViewById(R.id.btn_sure).setEnabled(true);
        }else {
            findViewById(R.id.btn_sure).setEnabled(false);

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Set in onCreate; read by the text watcher and by the request body.
     */
    private BaseEditText emialView;
    private int productId;
}
