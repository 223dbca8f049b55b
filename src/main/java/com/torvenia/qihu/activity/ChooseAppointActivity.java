/*
 * Shows the appointments for the product id passed in the intent, requested from the
 * appointment-list endpoint with the locally stored token. Each row shows the product, customer,
 * amount, creation date and a status label. Tapping the label of a status 1 row opens the contract
 * screen or the report screen, depending on the "action" extra. Tapping a status 3 row opens the
 * report detail screen. The same extra sets the label text shown for status 1, so one list serves
 * both flows.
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

public class ChooseAppointActivity extends BaseActivity {
	/**
	 * Possible values of the "action" extra; they choose the status 1 label and the screen that
	 * status opens.
	 */
	public static final int ACTION_APPOINT_CONTRACT = 0x0001; 
	public static final int ACTION_REPORT = 0x0002; 
	
	private ECListViewLayout ecListViewLayout;
	/**
	 * Indexed by status + 1, so status -1 reads index 0 and status 3 reads index 4. Index 2 is
	 * replaced in initView.
	 */
	String[] statusArry = new String[] { "删除", "等待审核", "报单", "审核未通过",
			"查看报单" };
	private int action = 0x000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appoint);
		initView();
	}

	private void initView() {
		setHeaderFields(0, R.string.my_appoint, 0, R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		
		// When the extra is absent, the contract flow is used.
		action = getIntent().getIntExtra("action", ACTION_APPOINT_CONTRACT);
		
		// Index 2 is the label for status 1, the only status whose click target depends on action.
		statusArry[2] = action == ACTION_APPOINT_CONTRACT?getString(R.string.apply_contract):getString(R.string.report);
		ecListViewLayout = (ECListViewLayout) findViewById(R.id.eclayout);
		ecListViewLayout
		        .setUrl("http://www.appserver.example/api/product/get_appoint_list");
		ecListViewLayout.addRequestParams("token",
		        getStringLocalData("token"));
		// A missing productId extra is sent as 0.
		ecListViewLayout.addRequestParams("productId",getIntent().getIntExtra("productId", 0));
		ecListViewLayout.setBindCallBack(new ECAdapter.ValueBindCallBack() {
			@Override
			public void bind(ECViewHolder holder, final JSONObject json)
			        throws JSONException {
				TextView orderTitleView = (TextView) holder
				        .getView(R.id.order_title);
				TextView nameView = (TextView) holder.getView(R.id.tv_name);
				TextView timeView = (TextView) holder.getView(R.id.tv_time);
				TextView moneyView = (TextView) holder
				        .getView(R.id.order_money_num);
				TextView orderView = (TextView) holder.getView(R.id.order);

				orderTitleView.setText(json.getString("productName"));
				nameView.setText(json.getString("customerName"));
				moneyView.setText(json.getString("appointAmount"));
				// createAt is turned into the string form of its long value, then formatted as a
				// UTC date.
				timeView.setText(StringUtil.longToFormatTimeUtcStr(
				        json.getLong("createAt") + "", "yyyy-MM-dd"));
				// Example: status 1 shows statusArry[2], the label set from action above. Status
				// must lie in -1..3 to index the array.
				orderView.setText(statusArry[json.getInt("status") + 1]);
				orderView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Status is read again at click time from the row's JSON; statuses
							// other than 1 and 3 do nothing on click.
							switch (json.getInt("status")) {
							case 1:
								Intent intentReport =  null;
								if(ACTION_APPOINT_CONTRACT == action){
									 intentReport = new Intent(ChooseAppointActivity.this, ProductContractActivity.class);
								}else if(ACTION_REPORT == action){
									 intentReport = new Intent(ChooseAppointActivity.this, ProductReportActivity.class);
								}
								// The same three values go to either screen, so both must accept
								// these extra keys.
								intentReport.putExtra("productName", json.getString("productName"));
								intentReport.putExtra("appointId", json.getInt("appointId"));
								intentReport.putExtra("customerName", json.getString("customerName"));
								startActivity(intentReport);
							    break;
							case 3:
								Intent intentDetail= new Intent(ChooseAppointActivity.this, ProductReportDetailActivity.class);
								intentDetail.putExtra("appointId", json.getInt("appointId"));
								intentDetail.putExtra("customerName", json.getString("customerName"));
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
			public void OnItemClick(AdapterView<?> parent, View view,
			        int position, JSONObject itemJson) throws JSONException {
			}
		});
		ecListViewLayout.setJsonDecodeListener(new ECAdapter.JSONDecodeListener() {
			@Override
			public JSONArray decode(JSONObject json) {
				JSONArray jsonArray = null;
				try {
					// Rows are taken from data.items; on a JSONException, null is returned instead
					// of an array.
					jsonArray = json.getJSONObject("data").getJSONArray("items");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonArray;
			}
		});
		// Placed after the URL, parameters and callbacks are all configured.
		ecListViewLayout.refresh();
	}
}
