/*
 * Collects a purchase report for a product and posts it to the server. The product and customer
 * names arrive as Intent extras, four image lists hold the contract, pay slip, bank card and ID
 * card images, and the pay date is picked in a date dialog. Image uploads and deletes run
 * asynchronously: onActivityResult starts an upload and shows a loading dialog, and handleMessage
 * closes that dialog and updates the matching image list from the reply. On confirm, the fields
 * are checked and the report is sent with the appointId extra, and a successful response closes
 * the screen.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.util.StringUtils;
import com.torvenia.qihu.widget.BaseEditText;
import com.torvenia.qihu.widget.DatePickerWithButtonAboveDialog;
import com.torvenia.qihu.widget.MultiImageView;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.util.DateUtil;

import org.json.JSONObject;

public class ProductReportActivity extends BaseActivity implements DatePickerWithButtonAboveDialog.OnOkButtonClickListener, MultiImageView.onItemDeleteListener {

    /**
     * A new dialog is created on each pay-date tap and kept here so that onStop can dismiss it if
     * it is still showing.
     */
    private DatePickerWithButtonAboveDialog dateDialog = null;

    /**
     * Created on the first upload and reused after that; handleMessage dismisses it whenever any
     * message arrives.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_report);
        tintManager.setStatusBarTintResource(R.color.AppColor);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final Intent paramIntent = getIntent();
        String productName = null;
        if (paramIntent != null) {
            productName = paramIntent.getStringExtra("productName");
        }

        TextView productNameView = (TextView) findViewById(R.id.tv_product_name);
        productNameView.setText(productName);

        TextView customerNameView = (TextView) findViewById(R.id.et_customer_name);
        customerNameView.setText(paramIntent.getStringExtra("customerName"));

        MultiImageView contractView = (MultiImageView) findViewById(R.id.iv_contract);
        // The activity handles deletes for all four image lists, and the parent view id passed to
        // onItemClick tells them apart.
        contractView.setOnItemDeleteListener(this);

        MultiImageView paySlipView = (MultiImageView) findViewById(R.id.iv_pay_slip);
        paySlipView.setOnItemDeleteListener(this);

        MultiImageView bankCardView = (MultiImageView) findViewById(R.id.iv_bank_card);
        bankCardView.setOnItemDeleteListener(this);

        MultiImageView idCardView = (MultiImageView) findViewById(R.id.iv_id_card);
        idCardView.setOnItemDeleteListener(this);

        findViewById(R.id.tv_pay_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog = new DatePickerWithButtonAboveDialog(ProductReportActivity.this);
                // The dialog's OK button calls onClick(year, month, day) below, which writes the
                // date text that requestProductReport later parses.
                dateDialog.setOkButtonListener(ProductReportActivity.this);
                dateDialog.show();
            }
        });

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseEditText customerNameView = (BaseEditText) findViewById(R.id.et_customer_name);
                // Only emptiness is tested here; requestProductReport runs the fuller field
                // checks.
                if (customerNameView.getText().length() > 0) {
                    // The "appointId" extra defaults to 0 when absent.
                    requestProductReport(paramIntent.getIntExtra("appointId", 0));
                } else {
                    printToast("客户名称不能为空");
                }
            }
        });
    }

    /**
     * Checks the form and posts the report. Each check returns early, so nothing is sent until the
     * name, amount, date and pay slip all pass.
     */
    protected void requestProductReport(int appointId) {
        BaseEditText customerNameView = (BaseEditText) findViewById(R.id.et_customer_name);
        BaseEditText appointAmountView = (BaseEditText) findViewById(R.id.et_pay_amount);
        BaseEditText payDateView = (BaseEditText) findViewById(R.id.tv_pay_date);
        if (!customerNameView.check()) {
            return;
        }
        if (!appointAmountView.check()) {
            return;
        }
        if (!payDateView.check()) {
            return;
        }

        MultiImageView contractView = (MultiImageView) findViewById(R.id.iv_contract);
        MultiImageView paySlipView = (MultiImageView) findViewById(R.id.iv_pay_slip);
        // Only the pay slip list must have an image; the contract, bank card and ID card lists may
        // be empty.
        if (paySlipView.isEmpty()) {
            printToast(getString(R.string.toast_pay_slip_empty));
            return;
        }

        MultiImageView bankCardView = (MultiImageView) findViewById(R.id.iv_bank_card);
        MultiImageView idCardView = (MultiImageView) findViewById(R.id.iv_id_card);

        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("appointId", appointId);
            paramJson.put("customerName", customerNameView.getText());
            // parseDouble throws on text that is not a number, and the catch below then prints the
            // error, so no request is sent.
            paramJson.put("payAmount", Double.parseDouble(appointAmountView.getText().toString()));
            // The date text is parsed with the same year-month-day pattern that onClick writes,
            // and the result is divided by 1000 before it is sent.
            paramJson.put("reportTime", (DateUtil.getTime(payDateView.getText().toString(), "yyyy年MM月dd日") / 1000));
            // StringUtils.listString joins each image list's URLs into one string.
            paramJson.put("contractUri", StringUtils.listString(contractView.getUrlList()));
            paramJson.put("payReceiptUri", StringUtils.listString(paySlipView.getUrlList()));
            paramJson.put("bankCardUri", StringUtils.listString(bankCardView.getUrlList()));
            paramJson.put("idCardUri", StringUtils.listString(idCardView.getUrlList()));
            request(getUrl("https://api.moneyapp.example/api/product/report_product"), paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    // On success the screen closes and a toast confirms that the report was sent.
                    finish();
                    printToast(getString(R.string.toast_product_report_success));
                }

                @Override
                public void onErrorResponse(String errorMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(int year, int month, int day) {
        TextView timeView = (TextView) findViewById(R.id.tv_pay_date);
        timeView.setText(year + "年" + month + "月" + day + "日");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries a uri starts an upload; its viewId is passed along with it to
        // uriToService.
        if (data != null) {
            Uri uri = data.getParcelableExtra("uri");
            int viewId = data.getIntExtra("viewId", 0);
            if (uri != null) {
                if (loadingDialog == null) {
                    loadingDialog = defineDialog();
                }
                loadingDialog.show();
                uriToService(uri, viewId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Upload and delete replies both arrive here, so any message first closes the loading
        // dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        switch (msg.what) {
            // an image was uploaded: add its url to the owning image list
            case MSG_UPLOAD_SUCCESS:
                Bundle data = msg.getData();
                if (data != null) {
                    String imageUri = data.getString("url");
                    int viewId = data.getInt("viewId");
                    ImageView imageView = (ImageView) findViewById(viewId);
                    // Here viewId names an ImageView whose parent is the image list. In MSG_DELETE_SUCCESS
                    // viewId names the MultiImageView itself.
                    MultiImageView parentImageView = (MultiImageView)imageView.getParent();
                    // Only strings that StringUtils.isRealUrl accepts are added; any other value
                    // leaves the list unchanged.
                    if (StringUtils.isRealUrl(imageUri)) {
                        parentImageView.addImageUrl(imageUri);
                    }
                }
                break;
            // an image was deleted: remove its url from the image list
            case MSG_DELETE_SUCCESS:
                data = msg.getData();
                int viewId = data.getInt("viewId");
                String imageUrl = data.getString("imageUrl");
                // As with uploads, a value that is not a real URL leaves the image list as it is.
                if (StringUtils.isRealUrl(imageUrl)) {
                    MultiImageView multiImageView = (MultiImageView) findViewById(viewId);
                    multiImageView.removeImageUrl(imageUrl);
                }
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed when the activity stops so that the date dialog is not left open over a screen
        // that is no longer visible.
        if (dateDialog != null && dateDialog.isShowing()) {
            dateDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(int parentViewId, int itemViewId, String imageUrl) {
        // Only the delete request is sent here. The URL leaves the image list when MSG_DELETE_SUCCESS
        // arrives.
        asyncDelete(imageUrl, parentViewId);
    }
}
