/*
 * Shows one product's details and lets the user apply for a contract, call customer service, get
 * attachments, appoint, report, collect or share. onPostCreate reads productId from the intent,
 * starts the detail and collect-status requests, and wires the buttons. The detail response is
 * parsed into a Product on a worker thread and then passed to the UI thread, where
 * processProductDetail fills the views. The contract, attachment and appoint handlers do nothing
 * until product is set. The collect field is flipped by onClick, sent by collectProduct and
 * re-read from the server by requestCollectStatus.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.constants.ProductStatus;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.util.ShareUtil;
import com.torvenia.qihu.widget.ProductBasicInfoLayout;
import com.torvenia.qihu.widget.ProductExtraInfoLayout;
import com.torvenia.qihu.widget.ProgressBarAnimation;
import com.torvenia.qihu.widget.ShareDialog;
import com.welrelio.android.sdk.IRequestCallBack;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * Duration handed to the pay-ratio progress animation in processProductDetail.
     */
    private static final int PROGRESS_INTERVAL = 240;
    /**
     * onClick appends the query parameters: with user id 7 and product 42, the tail becomes
     * userid=7&productid=42.
     */
    private static final String SHARE_URL = "http://www.app-server.example/user/myshop/product_info?";    //分享的URL
    /**
     * Holds 1 until requestCollectStatus overwrites it from the server's flag; onClick flips it
     * before collectProduct sends it.
     */
    private int collect = 1; //1未收藏 2已收藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        tintManager.setStatusBarTintResource(R.color.AppColor);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final Intent paramIntent = getIntent();
        // With no intent the detail request is skipped, but requestCollectStatus below still runs
        // with productId at its default 0.
        if (null != paramIntent) {
            productId = paramIntent.getIntExtra("productId", 0);
            requestProductDetail(productId);
        }
        findViewById(R.id.tv_apply_contract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请合同
                if (product == null) {
                    return;
                }
                Intent intent=new Intent(ProductDetailActivity.this,ChooseAppointActivity.class);
                intent.putExtra("action",ChooseAppointActivity.ACTION_APPOINT_CONTRACT);    //1申请合同
                intent.putExtra("productId",product.getProductId());
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_customer_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the locally stored manager_mobile value. The
                // android.intent.action.CALL action places the call directly instead of opening
                // the dialer.
                Intent intent= new Intent("android.intent.action.CALL", Uri.parse("tel:"+getStringLocalData("manager_mobile")));
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_get_product_attachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取产品附件
                if (product == null) {
                    return;
                }
                Intent intent = new Intent(ProductDetailActivity.this,ProductAttachmentActivity.class);
                intent.putExtra("productId",product.getProductId());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_appoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //预约
                Intent intent = new Intent(ProductDetailActivity.this,ProductAppointActivity.class);
                // The intent is built first but only started once product has loaded; it carries
                // both the product's id and its name.
                if(product != null){
                    intent.putExtra("productId",product.getProductId());
                    intent.putExtra("productName",product.getProductName());
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailActivity.this,ChooseAppointActivity.class);
                intent.putExtra("action",ChooseAppointActivity.ACTION_REPORT);
                intent.putExtra("productId",product.getProductId());
                startActivity(intent);
            }
        });
        // Runs alongside the detail request, keyed on the productId field set above.
        requestCollectStatus();
    }

    /**
     * 获取产品详情
     *
     * @param productId
     */
    private void requestProductDetail(final int productId) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("productId", productId);
            String url = getUrl("http://www.app-server.example/api/product/get_product_detail");
            request(url, paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(final JSONObject response) {
                    // A response without a data key is dropped, so the views stay as the layout
                    // left them.
                    if (response.has("data")) {
                        /*初始化产品*/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The field is written here on the worker thread and assigned
                                    // again on the UI thread inside processProductDetail.
                                    product = Product.fromWhileJsonField(response.getJSONObject("data"));
                                    //通知UI
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            processProductDetail(product);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }

                @Override
                public void onErrorResponse(final String errorMessage) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void processProductDetail(Product product) {
        // Returns at once on null, leaving every view, and the appoint and report buttons, as the
        // layout left them.
        if (null == product) {
            return;
        }
        printToast("获取产品详情成功");
        this.product = product;

        final TextView label1 = (TextView) findViewById(R.id.tv_label1);    //标签1
        final TextView label2 = (TextView) findViewById(R.id.tv_label2);    //标签2
        final TextView label3 = (TextView) findViewById(R.id.tv_label3);    //标签3
        final TextView productNameView = (TextView) findViewById(R.id.tv_product_name); //产品名称
        final TextView payRadioView = (TextView) findViewById(R.id.tv_pay_radio);   //打款比例
        final TextRoundCornerProgressBar payRadioProgressBarView = (TextRoundCornerProgressBar) findViewById(R.id.tv_pay_radio_progress);
        final TextView subsAmountView = (TextView) findViewById(R.id.tv_subscription_amount);   //认购金额
        final TextView expectYieldView = (TextView) findViewById(R.id.tv_expect_yield); //预期收益
        final TextView rebateRatioView = (TextView) findViewById(R.id.tv_rebate_ratio); //返佣比例
        final ProductBasicInfoLayout basicLayout = (ProductBasicInfoLayout) findViewById(R.id.ly_product_basic_info);   //产品信息
        final ProductExtraInfoLayout extraLayout = (ProductExtraInfoLayout) findViewById(R.id.ly_product_extra_info);

        // Income type 2 relabels the three boxes as front-end fee, back-end fee and fund manager
        // and fills them from those fields. Any other type keeps the layout's labels and shows
        // amount, yield and rebate.
        if (product.getIncomeType() == 2) {
            label1.setText(getString(R.string.front_end_fee));
            label2.setText(getString(R.string.back_end_fee));
            label3.setText(getString(R.string.fund_manager));
            subsAmountView.setText(product.getFrontendFee());
            expectYieldView.setText(product.getBackendFee());
            rebateRatioView.setText(product.getFundManager());
        } else {
            subsAmountView.setText(product.getSubscribeAmountStr());
            expectYieldView.setText(product.getExpectYieldStr());
            rebateRatioView.setText(product.getRebateRatioStr());
        }
        productNameView.setText(product.getProductName());
        payRadioView.setText(product.getPayRatioStr());
        // The pay ratio is truncated to int and capped at 100. For example, 137.6 becomes 137 and
        // then 100, while 45.9 becomes 45. Values below zero pass unchanged.
        int progress = (int) product.getPayRatio();
        if (progress > 100) {
            progress = 100;
        }
        // The bar is set to its final value first, then animated from 0 up to it.
        payRadioProgressBarView.setProgress(progress);
        ProgressBarAnimation anim = new ProgressBarAnimation(payRadioProgressBarView, 0, progress);
        anim.setDuration(PROGRESS_INTERVAL);
        payRadioProgressBarView.startAnimation(anim);
        basicLayout.setFieldAndValues(product.getBasicInfoList());
        basicLayout.addChildView();
        final List<ProductExtraInfoLayout.JsonField> extraInfoList = product.getExtraInfoList();
        // The list is copied into an array of the same size because setExtras takes an array.
        ProductExtraInfoLayout.JsonField[] extras = new ProductExtraInfoLayout.JsonField[extraInfoList.size()];
        extraInfoList.toArray(extras);
        extraLayout.setExtras(extras);
        extraLayout.addChildView();
        // Appoint and report are enabled for every status except StopAppoint; this method never
        // disables them.
        if (product.getStatus() != ProductStatus.StopAppoint.getValue()) {
            // 产品未停止预约
            findViewById(R.id.btn_appoint).setEnabled(true);
            findViewById(R.id.btn_report).setEnabled(true);
        }
    }

    /**
     * 请求当前产品的收藏状态
     */
    private void requestCollectStatus() {
        // Asks whether this product is collected, using objectType 1. A flag of 1 maps to collect
        // 1 and the default icon; any other flag maps to collect 2 and the active icon.
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.put("objectId", productId);
            paramJson.put("objectType", 1);
            String url = getUrl("http://www.app-server.example/api/product/has_collect_product");
            request(url, paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        // A missing data object or flag throws here, leaving collect and the icon
                        // unchanged.
                        int flag = response.getJSONObject("data").getInt("flag");
                        if (flag == 1) {
                            collect = 1;
                            ((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.ic_collect_default);
                        } else {
                            collect = 2;
                            ((ImageView) findViewById(R.id.iv_collect)).setImageResource(R.drawable.ic_collect_active);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(final String errorMessage) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void collectProduct() {
        // Sends the current collect value as the new flag, so onClick must update collect first.
        // On success it picks the toast by that value and calls requestCollectStatus, so the icon
        // follows the server's answer rather than the local guess.
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("objectId", productId);
            paramJson.put("objectType", 1);
            paramJson.put("flag", collect);
            String url = getUrl("http://www.app-server.example/api/product/modify_collect_status");
            request(url, paramJson, Request.Method.POST, new IRequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    // A value of 1 here means the request just asked to uncollect, so the cancel
                    // toast is shown; 2 gives the success toast.
                    if (collect == 1) {
                        printToast("取消收藏");
                    } else {
                        printToast("收藏成功");
                    }
                    requestCollectStatus();
                }

                @Override
                public void onErrorResponse(final String errorMessage) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Null until the parse thread or processProductDetail sets it.
     */
    private Product product = null;
    /**
     * Read from the launching intent. Used by the detail, collect-status and collect requests and
     * by the share link.
     */
    private int productId;

    public void onClick(final android.view.View v) {
        // Dispatches on the clicked view's id. The collect icon flips collect between 1 and 2
        // before collectProduct sends it, so a value of 1 becomes 2 and asks to collect.
        switch (v.getId()) {
            case R.id.iv_collect:
                if (collect == 1) {
                    collect = 2;
                } else {
                    collect = 1;
                }
                collectProduct();
                break;
            case R.id.iv_share:
                // Registers the share link, with the stored user id and this product id, before
                // the dialog opens.
                ShareUtil.addCustomPlatforms(this, SHARE_URL + "userid=" + getStringLocalData("userId")+"&productid="+productId);
                final ShareDialog dialog = new ShareDialog(this, new ShareDialog.PositionInterface() {
                    @Override
                    public void positionClick(int position) {
                        // Picks are ignored until the product has loaded, because the share
                        // content needs its name and raise progress.
                        if (product == null) {
                            return;
                        }
                        String productName=product.getProductName();
                        String raiseProgress=product.getRaiseProgress();
                        // Positions 1 to 6 all call choiceThirdParty with the zero-based index
                        // position - 1, so position 3 passes 2. Any other position does nothing.
                        switch (position) {
                            case 1:
                                ShareUtil.choiceThirdParty(ProductDetailActivity.this, position - 1,productName,raiseProgress);
                                break;
                            case 2:
                                ShareUtil.choiceThirdParty(ProductDetailActivity.this, position - 1,productName,raiseProgress);
                                break;
                            case 3:
                                ShareUtil.choiceThirdParty(ProductDetailActivity.this, position - 1,productName,raiseProgress);
                                break;
                            case 4:
                                ShareUtil.choiceThirdParty(ProductDetailActivity.this, position - 1,productName,raiseProgress);
                                break;
                            case 5:
                                ShareUtil.choiceThirdParty(ProductDetailActivity.this, position - 1,productName,raiseProgress);
                                break;
                            case 6:
                                ShareUtil.choiceThirdParty(ProductDetailActivity.this, position - 1,productName,raiseProgress);
                                break;
                        }
                    }
                });
                dialog.show();
                break;
        }
    }
}
