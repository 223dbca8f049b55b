/*
 * Lists the user's bank cards in a swipe-menu list: swiping deletes a card, tapping a card makes
 * it the default, and the header action opens AddBankActivity. list backs the adapter and is
 * shared by every callback. The list request clears and refills it, delete removes matching
 * entries, and each change is followed by notifyDataSetChanged. Setting a default edits nothing
 * locally; it fetches the whole list again on success so the server's flags come back. The list
 * loads once in initView and again after any return from AddBankActivity, whatever the result
 * code.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.torvenia.qihu.R;
import com.torvenia.qihu.adapter.BankAdapter;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.entity.Bank;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.sdk.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends BaseActivity implements View.OnClickListener {

	private BankAdapter adapter;
	/**
	 * Changed in place by the callbacks below, each followed by notifyDataSetChanged; the field is
	 * never reassigned.
	 */
	private List<Bank> list = new ArrayList<Bank>();
	SwipeMenuListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		initView();
	}

	private void initView() {
		setHeaderFields(0, R.string.bank, R.string.add, R.drawable.ic_back, 0,
				0);
		findViewById(R.id.tv_right).setOnClickListener(this);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		adapter = new BankAdapter(BankActivity.this, list);
		listView = (SwipeMenuListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		// Each row gets exactly one swipe item, so the index passed to onMenuItemClick is always 0
		// and is not read.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The card is looked up by its position at swipe time, and the request carries
				// that card's bankId.
				deleteBankRequest(list.get(position).getBankId(), position);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Tapping the card already marked default does nothing; only other cards ask for
				// confirmation.
				if(!list.get(position).getIsDefault()){
					new AlertDialog.Builder(BankActivity.this)
					.setMessage("确定设置成默认银行账户？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The list is read again when the user confirms, not when the row was
							// tapped.
							modifyBankRequest(list.get(position).getBankId());
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				
			}
		});

		bankRequest();
	}

	/**
	 * 获取银行卡列表
	 */
	private void bankRequest() {

		request(getUrl("http://www.service-host.example/api/user/get_bank_list"), null, Request.Method.POST,
				new IRequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 9000) {
								// The clear happens only on the success path, so the old rows stay
								// on screen if the code is not 9000.
								if (list.size() > 0) {
									list.clear();
								}
								JSONArray jsonData = response
										.getJSONArray("data");

								// Each element becomes a Bank through JsonUtil.jsonToEntity, in
								// server order.
								for (int i = 0; i < jsonData.length(); i++) {

									Bank bank = (Bank) JsonUtil.jsonToEntity(
											jsonData.getJSONObject(i),
											Bank.class);
									list.add(bank);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String error) {

					}
				});
	}

	/**
	 * 删除银行卡
	 * 
	 * @param bankId
	 *            银行卡id
	 */
	private void deleteBankRequest(final int bankId, final int position) {
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("bankId", bankId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(getUrl("http://www.service-host.example/api/user/delete_bank_info"), jsonParams, Request.Method.POST,
				new IRequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 9000) {
								// Walks backwards so that remove(i) does not shift entries not yet
								// visited; every entry with this bankId is removed, including
								// duplicates.
								for (int i = list.size() - 1; i >= 0; i--) {
									if (list.get(i).getBankId() == bankId) {
										list.remove(i);
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String error) {

					}
				});
	}

	/**
	 * 设为默认银行卡
	 * 
	 * @param bankId
	 *            银行卡id
	 */
	private void modifyBankRequest(int bankId) {
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("bankId", bankId);
			// Sent as a JSON boolean, whereas AddBankActivity sends the string "true".
			jsonParams.put("isDefault", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request(getUrl("http://www.service-host.example/api/user/modify_bank_info"), jsonParams, Request.Method.POST,
				new IRequestCallBack() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 9000) {
								
								// Fetches the list again instead of flipping flags locally, so the
								// previous default card's flag also comes from the server.
								bankRequest();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(String error) {

					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_right: // 新增银行卡
			Intent intent = new Intent(this, AddBankActivity.class);
			// Request code 0 is never checked; onActivityResult reloads for every result,
			// including a back press.
			startActivityForResult(intent, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		bankRequest();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Converts dp to pixels by display density: 90 dp at a density of 2.0 gives 180 px, and the
	 * int cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
