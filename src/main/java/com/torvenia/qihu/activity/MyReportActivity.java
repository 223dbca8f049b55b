/*
 * Lists the user's submitted reports through ECListViewLayout, with the stored token as a request
 * parameter. decode takes data.items, and bind shows product, customer, report amount and report
 * date. Tapping a row opens ProductReportDetailActivity for that row's appointId. The URL,
 * parameters and callbacks are set before refresh starts the load.
 */
package com.torvenia.qihu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.ixrivia.easycomponent.listview.ECAdapter;
import com.ixrivia.easycomponent.listview.ECListViewLayout;
import com.ixrivia.easycomponent.listview.ECViewHolder;
import com.ixrivia.easycomponent.listview.IECListView;
import com.welrelio.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：我的报单
 */
public class MyReportActivity extends BaseActivity {
    private ECListViewLayout ecListViewLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_report);
        initView();
    }

    private void initView() {
        setHeaderFields(0, R.string.my_report, 0, R.drawable.ic_back, 0, 0);
        tintManager.setStatusBarTintResource(R.color.AppColor);
        ecListViewLayout = (ECListViewLayout) findViewById(R.id.eclayout);
        ecListViewLayout.setUrl("http://www.app-server.example/api/product/get_report_list");
        ecListViewLayout.addRequestParams("token", getStringLocalData("token"));
        ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {
            @Override
            public void bind(ECViewHolder ecViewHolder, final JSONObject json) throws JSONException {
                TextView orderTitleView = (TextView) ecViewHolder.getView(R.id.order_title);
                TextView nameView = (TextView) ecViewHolder.getView(R.id.tv_name);
                TextView timeView = (TextView) ecViewHolder.getView(R.id.tv_time);
                TextView moneyView = (TextView) ecViewHolder.getView(R.id.order_money_num);
                orderTitleView.setText(json.getString("productName"));
                nameView.setText(json.getString("customerName"));
                // getString also turns a numeric amount into text, so the server value is shown
                // unformatted.
                moneyView.setText(json.getString("reportAmount"));
                // reportTime must be numeric; otherwise getLong throws the JSONException that bind
                // declares.
                timeView.setText(StringUtil.longToFormatTimeUtcStr(json.getLong("reportTime") + "", "yyyy-MM-dd"));
            }
        });
        ecListViewLayout.setOnItemClickListener(new IECListView.OnECItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, JSONObject json) throws JSONException {
                Intent intentDetail = new Intent(MyReportActivity.this, ProductReportDetailActivity.class);
                // The detail screen is keyed by appointId, the same extra MyAppointActivity sends
                // for status 3.
                intentDetail.putExtra("appointId", json.getInt("appointId"));
                startActivity(intentDetail);
            }
        });
        ecListViewLayout.setJsonDecodeListener(new ECAdapter.JSONDecodeListener() {
            @Override
            public JSONArray decode(JSONObject json) {
                // Returns null when data or items is missing, after printing the exception.
                JSONArray jsonArray = null;
                try {
                    jsonArray = json.getJSONObject("data").getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonArray;
            }
        });
        ecListViewLayout.refresh();
    }
}
