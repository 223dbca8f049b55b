/*
 * Real-name certification screen that collects a name, an optional description and a card photo,
 * then posts them to the certify endpoint. onActivityResult takes a uri extra tagged with a viewId
 * and hands it to uriToService. handleMessage, on MSG_UPLOAD_SUCCESS, reads a url and view id from
 * the message, keeps the url and shows it in that image view. Submitting is refused with a toast
 * until that url is set. The confirm button is enabled only while the name field has text; the
 * description field has no watcher and does not affect it.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.widget.CheckableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 * 
 * @ClassName: CertificationActivity
 */
public class CertificationActivity extends BaseActivity
		implements
			TextWatcher {

	/**
	 * Set only in handleMessage; null means no uploaded photo yet, which blocks submission.
	 */
	private String url;
	private CheckableEditText nameEt, descriptionEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification);

		initView();
	}

	private void initView() {
		setHeaderFields(0, R.string.manger_certification, 0,
				R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);

		((ImageView) findViewById(R.id.iv_add_card))
				.setImageResource(R.drawable.ic_card);

		((ImageView) findViewById(R.id.iv_add_card))
				.setScaleType(ImageView.ScaleType.FIT_XY);
		nameEt = (CheckableEditText) findViewById(R.id.et_name);
		descriptionEt = (CheckableEditText) findViewById(R.id.et_descrition);

		nameEt.addTextChangedListener(this);
		findViewById(R.id.btn_sure).setEnabled(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_sure :
				certificationRequest();
				break;

			default :
				break;
		}
	}

	/**
	 * 提交认证请求
	 */
	private void certificationRequest() {

		if (url == null) {

			printToast("请上传名片照片");

		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("realName", nameEt.getText().toString());
				json.put("realAttachment", url);
				// realDescription is always present in the body and is an empty string when the
				// field is blank.
				if (descriptionEt.getText().length() > 0) {
					json.put("realDescription", descriptionEt.getText()
							.toString());
				} else {
					json.put("realDescription", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			request(getUrl("http://www.service-host.example/api//user/certify"), json, Request.Method.POST,
					new IRequestCallBack() {

						// Any response counts as success: the toast and finish run without reading
						// a code.
						@Override
						public void onResponse(JSONObject response) {
							printToast("提交认证成功");
							finish();
						}

						@Override
						public void onErrorResponse(String error) {

						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// data is null when the returning activity sent no intent, and then nothing is uploaded.
		if (data != null) {
			Uri uri = data.getParcelableExtra("uri");

			// viewId defaults to 0, which matches no case, so a result without it is ignored.
			int viewId = data.getIntExtra("viewId", 0);

			switch (viewId) {
				case R.id.iv_add_card :

					uriToService(uri, R.id.iv_add_card);

					break;
				default :
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// upload finished
			case MSG_UPLOAD_SUCCESS:

				Bundle data = msg.getData();
				// Overwrites any earlier url, so a second upload replaces the first photo for
				// submission.
				url = data.getString("url");
				int id = data.getInt("viewId");

				((ImageView) findViewById(id)).setImageURI(Uri.parse(url));

				break;

			default :
				break;
		}
		// Still passes the message to the base handler after local handling.
		return super.handleMessage(msg);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		boolean isHasName;
		// Only nameEt registers this watcher, so this runs only on name edits.
		if (nameEt.getText().length() > 0) {
			isHasName = true;
		} else {
			isHasName = false;
		}

		if (isHasName) {
			findViewById(R.id.btn_sure).setEnabled(true);
		} else {
			findViewById(R.id.btn_sure).setEnabled(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
