/*
 * Shows an existing product report for the appointment id passed in the intent, lets the user edit
 * the customer name and four groups of images, and posts the changes back. On start it fetches the
 * report and fills the views, locks the amount and date, and remembers the report id. A picked
 * image arrives through onActivityResult, which shows a loading dialog and starts an upload.
 * handleMessage hides that dialog and adds or removes image URLs when upload or delete results
 * arrive. The confirm button checks the name, then the amount, the date and the pay slip, before
 * submitting.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ProductReportDetailActivity extends BaseActivity implements
		DatePickerWithButtonAboveDialog.OnOkButtonClickListener, MultiImageView.onItemDeleteListener {

	/**
	 * Created anew on each tap of the pay-date field and kept only so onStop can dismiss whichever
	 * one is showing.
	 */
	private DatePickerWithButtonAboveDialog dateDialog = null;
	/**
	 * Created on the first picked image and reused afterwards; handleMessage hides it whenever any
	 * message arrives.
	 */
	private Dialog loadingDialog = null;
	/**
	 * Report id from the last info response; it stays 0 until that response arrives, and
	 * requestProductReport sends whatever value it holds.
	 */
	private int queryReportId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_report);
		tintManager.setStatusBarTintResource(R.color.AppColor);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Defaults to 0 when the intent carries no appointId; the confirm listener below captures
		// the same value.
		final int appointId = getIntent().getIntExtra("appointId", 0);
		requestReportInfo(appointId);
		// All four image groups send deletions to onItemClick, which forwards the group's own view
		// id to asyncDelete.
		MultiImageView contractView = (MultiImageView) findViewById(R.id.iv_contract);
		contractView.setOnItemDeleteListener(this);
		MultiImageView paySlipView = (MultiImageView) findViewById(R.id.iv_pay_slip);
		paySlipView.setOnItemDeleteListener(this);
		MultiImageView bankCardView = (MultiImageView) findViewById(R.id.iv_bank_card);
		bankCardView.setOnItemDeleteListener(this);
		MultiImageView idCardView = (MultiImageView) findViewById(R.id.iv_id_card);
		idCardView.setOnItemDeleteListener(this);
		findViewById(R.id.tv_pay_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dateDialog = new DatePickerWithButtonAboveDialog(
								ProductReportDetailActivity.this);
						dateDialog
								.setOkButtonListener(ProductReportDetailActivity.this);
						dateDialog.show();
					}
				});

		findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseEditText customerNameView = (BaseEditText) findViewById(R.id.et_customer_name);
						// Only the customer name is checked here; the amount, the date and the pay
						// slip are checked inside requestProductReport.
						if (customerNameView.getText().length() > 0) {
							requestProductReport(appointId);
						} else {
							printToast("客户名称不能为空");
						}
					}
				});
	}

	protected void requestReportInfo(int appointId) {
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("appointId", appointId);
			request(getUrl("http://www.app-server.example/api/product/get_report_info"),
					paramJson, Request.Method.POST, new IRequestCallBack() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								JSONObject json = response
										.getJSONObject("data");
								// If data or any field that fillReportData reads is missing, the
								// exception is only logged, and the views may be left partly
								// filled.
								fillReportData(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onErrorResponse(String errorMsg) {

						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void fillReportData(JSONObject json) throws JSONException {
		// Read first, so a missing later field still leaves the id set for submission.
		queryReportId = json.getInt("reportId");
		TextView productNameView = (TextView) findViewById(R.id.tv_product_name);
		BaseEditText appointAmountView = (BaseEditText) findViewById(R.id.et_pay_amount);
		BaseEditText payDateView = (BaseEditText) findViewById(R.id.tv_pay_date);
		// Once a report is loaded, the amount and the date become read-only; only the name and the
		// images stay editable.
		appointAmountView.setEnabled(false);
		payDateView.setEnabled(false);
		MultiImageView contractView = (MultiImageView) findViewById(R.id.iv_contract);
		MultiImageView paySlipView = (MultiImageView) findViewById(R.id.iv_pay_slip);
		MultiImageView bankCardView = (MultiImageView) findViewById(R.id.iv_bank_card);
		MultiImageView idCardView = (MultiImageView) findViewById(R.id.iv_id_card);
		EditText customerNameView = (EditText) findViewById(R.id.et_customer_name);
		productNameView.setText(json.getString("productName"));
		appointAmountView.setText(json.getString("reportAmount"));
		payDateView.setText(DateUtil.getTimeFromSeconds(
				json.getString("reportTime"), "yyyy年MM月dd日"));
		customerNameView.setText(json.getString("customerName"));
		String contractUri = json.getString("contractUri");
		String payReceiptUrl = json.getString("payReceiptUri");
		String bankCardUri = json.getString("bankCardUri");
		String idCardUri = json.getString("idCardUri");
		// Each field holds a comma-joined URL list: "a,b" gives two entries, while an empty string
		// gives one empty entry, because String.split keeps a lone empty piece and drops only
		// trailing ones.
		contractView.setUrlList(contractUri.split(","));
		paySlipView.setUrlList(payReceiptUrl.split(","));
		bankCardView.setUrlList(bankCardUri.split(","));
		idCardView.setUrlList(idCardUri.split(","));
	}

	protected void requestProductReport(final int appointId) {
		BaseEditText appointAmountView = (BaseEditText) findViewById(R.id.et_pay_amount);
		BaseEditText payDateView = (BaseEditText) findViewById(R.id.tv_pay_date);
		// Both fields must pass their own check first; after that, the pay slip is the only image
		// group that must be non-empty.
		if (appointAmountView.check() && payDateView.check()) {
			EditText customerNameView = (EditText) findViewById(R.id.et_customer_name);
			MultiImageView contractView = (MultiImageView) findViewById(R.id.iv_contract);
			MultiImageView paySlipView = (MultiImageView) findViewById(R.id.iv_pay_slip);
			if (paySlipView.isEmpty()) {
				printToast(getString(R.string.toast_pay_slip_empty));
			} else {
				MultiImageView bankCardView = (MultiImageView) findViewById(R.id.iv_bank_card);
				MultiImageView idCardView = (MultiImageView) findViewById(R.id.iv_id_card);

				try {
					JSONObject paramJson = new JSONObject();
					paramJson.put("reportId", queryReportId);
					paramJson.put("customerName", customerNameView.getText());
					// A non-numeric amount makes parseDouble throw; the catch below logs it and no
					// request is sent.
					paramJson.put("payAmount",
							Double.parseDouble(appointAmountView.getText()
									.toString()));
					// The date text is parsed with the same pattern fillReportData uses to display
					// it, and the result is divided by 1000 before sending.
					paramJson.put("reportTime", DateUtil.getTime(payDateView
							.getText().toString(), "yyyy年MM月dd日") / 1000);
					// Each group is joined back into one string with StringUtils.listString, the
					// counterpart of the split in fillReportData.
					paramJson.put("contractUri",
							StringUtils.listString(contractView.getUrlList()));
					paramJson.put("payReceiptUri",
							StringUtils.listString(paySlipView.getUrlList()));
					paramJson.put("bankCardUri",
							StringUtils.listString(bankCardView.getUrlList()));
					paramJson.put("idCardUri",
							StringUtils.listString(idCardView.getUrlList()));

					request(getUrl("http://www.app-server.example/api/product/modify_report"),
							paramJson, Request.Method.POST, new IRequestCallBack() {

								@Override
								public void onResponse(JSONObject response) {
									// The screen closes only on a successful response; an error
									// leaves it open with the user's edits.
									finish();
									printToast(getString(R.string.toast_product_report_success));
								}

								@Override
								public void onErrorResponse(String errorMsg) {
								}

							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(int year, int month, int day) {
		TextView timeView = (TextView) findViewById(R.id.tv_pay_date);
		// Builds the text from the picker's numbers with 年, 月 and 日 and no zero padding, so a
		// single-digit month or day stays one digit.
		timeView.setText(new StringBuilder().append(year).append("年")
				.append(month).append("月").append(day).append("日").toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data or without a uri extra are ignored; viewId defaults to 0 when it is
		// absent.
		if (data != null) {
			Uri uri = data.getParcelableExtra("uri");
			int viewId = data.getIntExtra("viewId", 0);
			if (uri != null) {
				if (loadingDialog == null) {
					loadingDialog = defineDialog();
				}
				loadingDialog.show();
				// The dialog is shown before uriToService runs; handleMessage dismisses it.
				uriToService(uri, viewId);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 处理图片上传（10497）和删除（10498）的结果
	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed for every message, including those the switch below ignores.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {
		case MSG_UPLOAD_SUCCESS:
			Bundle data = msg.getData();
			if (data != null) {
				String imageUri = data.getString("url");
				int viewId = data.getInt("viewId");
				// For uploads, viewId names a single ImageView, and the URL goes to its parent
				// MultiImageView, but only if StringUtils.isRealUrl accepts it.
				ImageView imageView = (ImageView) findViewById(viewId);
				MultiImageView parentImageView = (MultiImageView) imageView
						.getParent();
				if (StringUtils.isRealUrl(imageUri)) {
					parentImageView.addImageUrl(imageUri);
				}
			}
			break;
		case MSG_DELETE_SUCCESS:
			data = msg.getData();
			// For deletions, viewId names the MultiImageView itself, matching the parent id that
			// onItemClick passes to asyncDelete.
			int viewId = data.getInt("viewId");
			String imageUrl = data.getString("imageUrl");
			if (StringUtils.isRealUrl(imageUrl)) {
				MultiImageView multiImageView = (MultiImageView) findViewById(viewId);
				multiImageView.removeImageUrl(imageUrl);
			}
			break;
		default:
			break;
		}
		// The base handler still receives every message after the local handling.
		return super.handleMessage(msg);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the picker here keeps it from staying open while the activity is no longer
		// visible.
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(int parentViewId, int itemViewId, String imageUrl) {
		// itemViewId is not used; deletion is keyed only by the tapped URL and the parent group's
		// id.
		asyncDelete(imageUrl, parentViewId);
	}

}
