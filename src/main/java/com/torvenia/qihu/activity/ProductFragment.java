/*
 * Shows a server-driven product list and lets the user narrow it in three ways. Each way changes
 * request parameters on the shared list layout and then reloads it. onActivityCreated wires the
 * list: the bind callback fills each row from a Product parsed from that row's JSON, and tapping a
 * row opens the detail screen with that row's productId. The category menu and a CODE_REFRESH
 * message both set productType, while the filter screen, started with CODE_FILTER, hands back its
 * choices through local data that onActivityResult reads. Parameters build up on ecListViewLayout,
 * so each refresh sends every parameter set so far.
 */
package com.torvenia.qihu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseFragment;
import com.torvenia.qihu.constants.ProductCatFilter;
import com.torvenia.qihu.entity.Product;
import com.torvenia.qihu.widget.ProgressBarAnimation;
import com.ixrivia.easycomponent.listview.ECAdapter;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.ixrivia.easycomponent.listview.ECViewHolder;
import com.ixrivia.easycomponent.listview.IECListView;
import com.welrelio.android.widget.SelectMenuAttachView;

import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the filter screen; onActivityResult acts only on RESULT_OK results that
     * carry this code.
     */
    public static final int CODE_FILTER = 0x8002;

    /**
     * Message code that handleMessage answers by reloading the list for the productType held in
     * the message's data bundle.
     */
    public static final int CODE_REFRESH = 0x8001;

    /**
     * Assigned in onActivityCreated; handleMessage and onActivityResult use it, so they depend on
     * that method having run first.
     */
    private ECListViewLayout ecListViewLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);

        // The fragment itself handles this click in onClick, which is how the left header button
        // opens the personal centre.
        view.findViewById(R.id.iv_left).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setHeaderFields(0, R.string.tab_title_product, 0, R.drawable.ic_user_white_avatar, 0, R.drawable.ic_search);
        super.onActivityCreated(savedInstanceState);

        ecListViewLayout = (ECListViewLayout) getView().findViewById(R.id.eclayout);
        ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {
            @Override
            public void bind(ECViewHolder holder, JSONObject json) throws JSONException {
                TextView productTitleView = (TextView) holder.getView(R.id.tv_product_name);
                TextView expectYieldView = (TextView) holder.getView(R.id.tv_expect_yield);
                TextView investPeriodView = (TextView) holder.getView(R.id.tv_invest_period);
                TextView investAspectView = (TextView) holder.getView(R.id.tv_invest_aspect);
                TextView rebateRatioView = (TextView) holder.getView(R.id.tv_rebate_ratio);
                TextView markView1 = (TextView) holder.getView(R.id.tv_product_mark1);
                TextView markView2 = (TextView) holder.getView(R.id.tv_product_mark2);

                // Only the view updates below sit inside the try, so an exception there is printed
                // and the remaining setters for this row are skipped.
                Product product = Product.from(json);
                try {
                    List<String> tags = product.getTags();
                    // One tag shows only the first mark; two or more show the first two tags and
                    // ignore any further ones.
                    if (tags.size() == 1) {
                        markView1.setVisibility(View.VISIBLE);
                        markView1.setText(tags.get(0));
                        markView2.setVisibility(View.GONE);
                    } else if (tags.size() >= 2) {
                        markView1.setVisibility(View.VISIBLE);
                        markView1.setText(tags.get(0));
                        markView2.setVisibility(View.VISIBLE);
                        markView2.setText(tags.get(1));
                    } else {
                        // a recycled row must not keep the tags of an earlier product
                        markView1.setVisibility(View.GONE);
                        markView2.setVisibility(View.GONE);
                    }

                    productTitleView.setText(product.getProductName());
                    expectYieldView.setText(product.getExpectYield());
                    investPeriodView.setText(product.getInvestPeriodStr());
                    investAspectView.setText(product.getInvestAspectStr());
                    rebateRatioView.setText(product.getRebateRatio());

                    TextRoundCornerProgressBar progressBar = (TextRoundCornerProgressBar) holder.getView(R.id.progressbar);
                    // payRatio is cast to int, which drops any fraction, and is then capped at
                    // 100: a ratio of 123.7 becomes 123 and then 100, shown as "100%".
                    int progress = (int)product.getPayRatio();
                    if (progress > 100) {
                        progress = 100;
                    }
                    progressBar.setProgress(progress);
                    progressBar.setProgressText(progress + "%");
                    // The bar is set to its final value first and then animated from 0 up to it
                    // for PROGRESS_INTERVAL milliseconds, so every bind of a row replays the
                    // animation.
                    ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, progress);
                    anim.setDuration(PROGRESS_INTERVAL);
                    progressBar.startAnimation(anim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ecListViewLayout.setOnItemClickListener(new IECListView.OnECItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, JSONObject itemJson) throws JSONException {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // getInt throws JSONException if the row has no numeric productId, and the
                // listener's signature lets that exception propagate.
                intent.putExtra("productId", itemJson.getInt("productId"));
                getActivity().startActivity(intent);
            }
        });
        // The URL has to be set before refresh, which loads the list from it.
        ecListViewLayout.setUrl(getUrl("https://api.moneyapp.example/api/product/get_product_list"));
        ecListViewLayout.refresh();

        getView().findViewById(R.id.ry_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductFilterActivity.class);
                // Started for a result so that onActivityResult can apply the chosen filters when
                // the filter screen returns.
                startActivityForResult(intent, CODE_FILTER);
            }
        });

        SelectMenuAttachView selectMenu = (SelectMenuAttachView) getView().findViewById(R.id.select_menu);
        selectMenu.setOnItemSelectedListener(new SelectMenuAttachView.OnItemSelectedListener() {
            @Override
            public void itemSelected(int selectedItem) {
                // Sets productType and reloads; parameters added earlier by the filter screen are
                // not cleared here, so both kinds of filter apply together.
                ecListViewLayout.addRequestParams("productType", selectedItem);
                ecListViewLayout.refresh();
                TextView productCatView = (TextView) getView().findViewById(R.id.tv_filter_product_category);
                // The category label shows the name ProductCatFilter gives for the selected index.
                productCatView.setText(ProductCatFilter.getName(selectedItem));
            }
        });

        getView().findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CODE_REFRESH:
                // Same steps as the category menu, but productType comes from the message bundle,
                // and Bundle.getInt gives 0 if that key is missing.
                ecListViewLayout.addRequestParams("productType", msg.getData().getInt("productType"));
                ecListViewLayout.refresh();
                TextView productCatView = (TextView) getView().findViewById(R.id.tv_filter_product_category);
                productCatView.setText(ProductCatFilter.getName(msg.getData().getInt("productType")));
                break;
        }
        // Every message, handled or not, is still passed on to the base class.
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only iv_left is registered with this listener (in onCreateView), so this is the only
            // case.
            case R.id.iv_left:
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen leaves both the parameters and the list as they were.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case CODE_FILTER:
                    // The filter screen hands back its choices through local data rather than the
                    // result Intent; each value indexes both a ProductFilterActivity value array
                    // and the matching label array.
                    final int investPeriodIdx = getIntLocalData("investPeriod");
                    final int rebateIdx = getIntLocalData("rebateRatio");
                    final int yieldIdx = getIntLocalData("incomeType");

                    String[] investPeriodArray = getResources().getStringArray(R.array.filter_items1);
                    String[] rebateRatioArray = getResources().getStringArray(R.array.filter_items2);
                    String[] expectYieldArray = getResources().getStringArray(R.array.filter_items3);

                    // an index of -1 means no filter was chosen for that field
                    StringBuffer filterText = new StringBuffer();
                    // Example: indices 2, -1 and 0 set investPeriod and expectYield, clear
                    // rebateRatio with null, and build the label from item 2 of filter_items1,
                    // then "+", then item 0 of filter_items3.
                    if (investPeriodIdx == -1) {
                        ecListViewLayout.addRequestParams("investPeriod", null);
                    } else {
                        ecListViewLayout.addRequestParams("investPeriod", ProductFilterActivity.INVEST_PERIOD[investPeriodIdx]);
                        filterText.append(investPeriodArray[investPeriodIdx]);
                    }
                    if (rebateIdx == -1) {
                        ecListViewLayout.addRequestParams("rebateRatio", null);
                    } else {
                        ecListViewLayout.addRequestParams("rebateRatio", ProductFilterActivity.REBATE_RATIO[rebateIdx]);
                        // The plus sign is added only when a label is already present, so the text
                        // never starts with one.
                        filterText.append((filterText.length() > 0 ? "+" : "") + rebateRatioArray[rebateIdx]);
                    }
                    if (yieldIdx == -1) {
                        ecListViewLayout.addRequestParams("expectYield", null);
                    } else {
                        ecListViewLayout.addRequestParams("expectYield", ProductFilterActivity.INCOME_TYPE[yieldIdx]);
                        filterText.append((filterText.length() > 0 ? "+" : "") + expectYieldArray[yieldIdx]);
                    }
                    // A single refresh after all three parameters are set, so the list loads once
                    // with the combined filter.
                    ecListViewLayout.refresh();

                    TextView orderView = (TextView) getView().findViewById(R.id.tv_filter_order);
                    // When none of the three fields was chosen, the text stays empty and the
                    // default order label is shown instead.
                    if (!TextUtils.isBlank(filterText.toString())) {
                        orderView.setText(filterText.toString());
                    } else {
                        orderView.setText(getString(R.string.filter_default_order));
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Duration in milliseconds of the progress bar animation started in the bind callback.
     */
    private static final int PROGRESS_INTERVAL = 480;
}
