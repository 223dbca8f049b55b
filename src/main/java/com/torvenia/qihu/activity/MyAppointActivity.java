/*
 * Lists the user's appointments through ECListViewLayout, with the stored token as a request
 * parameter. decode pulls data.items from the response. bind fills each row and turns the numeric
 * status into a label. The status label opens the report form for status 1 and the report detail
 * for status 3. Row clicks do nothing, and refresh runs last so the first load uses every callback
 * set before it.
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
 * @描述：我的预约
 */
public class MyAppointActivity extends BaseActivity {
    private ECListViewLayout ecListViewLayout;
    /**
     * Indexed by status + 1, so statuses -1 to 3 map to the five labels in order. Any other status
     * throws ArrayIndexOutOfBoundsException inside bind.
     */
    String[] statusArry = {"删除", "等待审核", "报单","审核未通过","查看报单"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_appoint);
        initView();
    }

    private void initView() {
        setHeaderFields(0, R.string.my_appoint, 0, R.drawable.ic_back, 0, 0);
        tintManager.setStatusBarTintResource(R.color.AppColor);
        ecListViewLayout = (ECListViewLayout) findViewById(R.id.eclayout);
        ecListViewLayout.setUrl("http://www.app-server.example/api/product/get_appoint_list");
        // The token is read once, when the list is configured.
        ecListViewLayout.addRequestParams("token", getStringLocalData("token"));
        ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {
            @Override
            public void bind(ECViewHolder ecViewHolder, final JSONObject json) throws JSONException {
                TextView orderTitleView = (TextView) ecViewHolder.getView(R.id.order_title);
                TextView nameView = (TextView) ecViewHolder.getView(R.id.tv_name);
                TextView timeView = (TextView) ecViewHolder.getView(R.id.tv_time);
                TextView moneyView = (TextView) ecViewHolder.getView(R.id.order_money_num);
                TextView orderView = (TextView) ecViewHolder.getView(R.id.order);//status
                orderTitleView.setText(json.getString("productName"));
                nameView.setText(json.getString("customerName"));
                moneyView.setText(json.getString("appointAmount"));
                // createAt is read as a long, turned into text for the formatter, and shown as a
                // date only.
                timeView.setText(StringUtil.longToFormatTimeUtcStr(json.getLong("createAt") + "", "yyyy-MM-dd"));
                // Example: status 1 gives index 2, the third label, which matches the status 1
                // click case below.
                orderView.setText(statusArry[json.getInt("status") + 1]);
                orderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The status is read again at click time from this row's final
                            // JSONObject. Statuses other than 1 and 3 do nothing on click.
                            switch (json.getInt("status")) {
                                case 1://审核通过进入报单
                                    Intent intentReport = new Intent(MyAppointActivity.this, ProductReportActivity.class);
                                    intentReport.putExtra("productName", json.getString("productName"));
                                    // Both target screens receive appointId as an int under the
                                    // same key.
                                    intentReport.putExtra("appointId", json.getInt("appointId"));
                                    startActivity(intentReport);
                                    break;
                                case 3://查看报单
                                    Intent intentDetail = new Intent(MyAppointActivity.this, ProductReportDetailActivity.class);
                                    intentDetail.putExtra("appointId", json.getInt("appointId"));
                                    startActivity(intentDetail);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        ecListViewLayout.setOnItemClickListener(new IECListView.OnECItemClickListener() {
            @Override
            public void OnItemClick(AdapterView<?> parent, View view, int position, JSONObject json) throws JSONException {
            }
        });
        ecListViewLayout.setJsonDecodeListener(new ECAdapter.JSONDecodeListener() {
            @Override
            public JSONArray decode(JSONObject json) {
                // If data or items is missing, the exception is printed and null is returned.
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
