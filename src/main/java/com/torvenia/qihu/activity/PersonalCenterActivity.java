/*
 * Shows the signed-in user's profile summary. Each onStart posts the stored token and userId to
 * the user-info endpoint, and the response fills in the name, avatar, manager phone, score, report
 * and appointment counts, invite code and certification label. The response handler also stores
 * isCertification and score, which later click handling reads, so those clicks act on the last
 * loaded profile. Clicks open other screens or call the displayed manager number, and a long press
 * on the invite code copies it to the clipboard with a toast.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.entity.User;
import com.torvenia.qihu.util.StringUtils;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.sdk.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页
 *
 */
public class PersonalCenterActivity extends BaseActivity
		implements View.OnLongClickListener, View.OnClickListener {
	/**
	 * Obtained once in initView; copy relies on it, so initView must have run before any long
	 * press reaches copy.
	 */
	private ClipboardManager myClipboard;
	/**
	 * Labels indexed by the server's hasCertificated code: 0 not certified, 1 passed, 2 failed, 3
	 * pending. infoResult picks the shown label by that code.
	 */
	private String[] hasCertificated = {"未认证", "认证通过", "认证失败", "待认证"};
	/** 是否认证 */
	boolean isCertification;
	private ClipData myClip;
	/**
	 * Score from the last successful infoResult, 0 until one arrives; it is sent to the integral
	 * screen as the "score" extra.
	 */
	int score;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setHeaderFields(0, R.string.manger_certification, 0, R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(android.R.color.transparent);
		findViewById(R.id.tv_visit_code).setOnLongClickListener(this);
		myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
		findViewById(R.id.ly_my_manager).setOnClickListener(this);
	}


	@Override
	protected void onStart() {
		// Loading in onStart rather than onCreate means the profile is fetched again each time the
		// screen comes back into view.
		infoRequest();
		super.onStart();
	}

	/**
	 * 获取个人信息
	 */
	private void infoRequest() {
		// The error callback is empty, so after a failed request every view keeps what it showed
		// before.
		request("http://www.finance-app.example/api/user/get_user_info", infoJson(), Request.Method.POST, new IRequestCallBack() {

			@Override
			public void onResponse(JSONObject response) {
				infoResult(response);
			}

			@Override
			public void onErrorResponse(String errorMessage) {
			}
		});
	}

	/**
	 * Builds the body from the locally stored token and userId; if a put throws, the exception is
	 * printed and the partly filled object is still returned.
	 */
	private JSONObject infoJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", getStringLocalData("token"));
			json.put("userId", getStringLocalData("userId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A missing data or user object throws at the first line, before any view changes. A manager
	 * object without mobile throws later, after name and avatar are set, so the counts, label,
	 * isCertification and score keep their old values.
	 */
	private void infoResult(JSONObject response) {
		try {
			JSONObject jsonUser = response.getJSONObject("data").getJSONObject("user");
			User user = (User) JsonUtil.jsonToEntity(jsonUser, User.class);
			if (user.getNickName() != null) {
				((TextView) findViewById(R.id.tv_name)).setText(user.getNickName());
			} else {
				((TextView) findViewById(R.id.tv_name)).setText("");
			}
			// The avatar is shown only when StringUtils.isRealUrl accepts it; otherwise the
			// default drawable is set as the background.
			if (StringUtils.isRealUrl(user.getAvatarUri())) {
				((ImageView) findViewById(R.id.iv_avatar)).setImageURI(Uri.parse(user.getAvatarUri()));
			} else {
				((ImageView) findViewById(R.id.iv_avatar)).setBackgroundResource(R.drawable.ic_default_avatar);
			}
			// manager is optional; when it is absent the phone text is set to empty, and that text
			// is what the manager-row click dials.
			JSONObject manager = jsonUser.optJSONObject("manager");
			((TextView) findViewById(R.id.tv_phone)).setText(manager == null ? "" : manager.getString("mobile"));
			((TextView) findViewById(R.id.tv_integral)).setText(user.getScore() + "");
			((TextView) findViewById(R.id.tv_form)).setText(user.getReportSum() + "");
			((TextView) findViewById(R.id.tv_order)).setText(user.getAppointSum() + "");
			((TextView) findViewById(R.id.tv_visit_code)).setText(user.getSpreadCode() + "");
			((TextView) findViewById(R.id.tv_is_certification)).setText(hasCertificated[user.getHasCertificated()]);
			// Codes 1 (passed) and 3 (pending) count as certified, so onClick skips the
			// certification screen; codes 0 and 2 still allow it.
			isCertification = user.getHasCertificated() == 1 || user.getHasCertificated() == 3;
			// Only code 0 leaves the certification label enabled; codes 1, 2 and 3 disable it.
			if (user.getHasCertificated() != 0) {
				findViewById(R.id.tv_is_certification).setEnabled(false);
			} else {
				findViewById(R.id.tv_is_certification).setEnabled(true);
			}
			score = user.getScore();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the clicked view id to a target screen. Only the certification entry is conditional, on
	 * isCertification, and only the score entry passes data.
	 */
	@Override
	public void onClick(View v) {
		Intent intentBank, intentAdress, intentSetting, intentShop, intentCertification;
		switch (v.getId()) {
			case R.id.tv_bank:
				intentBank = new Intent(this, BankActivity.class);
				startActivity(intentBank);
				break;
			case R.id.tv_adress:
				intentAdress = new Intent(this, AdressActivity.class);
				startActivity(intentAdress);
				break;
			case R.id.tv_seeting:
				intentSetting = new Intent(this, SettingActivity.class);
				startActivity(intentSetting);
				break;
			case R.id.iv_close:
				finish();
				break;
			case R.id.iv_avatar:
				Intent intentPersonSetting = new Intent(this, PersonalSettingActivity.class);
				startActivity(intentPersonSetting);
				break;
			case R.id.tv_shop:
				intentShop = new Intent(this, ShopActivity.class);
				startActivity(intentShop);
				break;
			case R.id.ly_certification:
				if (!isCertification) {
					intentCertification = new Intent(this, CertificationActivity.class);
					startActivity(intentCertification);
				}
				break;
			case R.id.ly_order:
				Intent intentAppoint = new Intent(this, MyAppointActivity.class);
				startActivity(intentAppoint);
				break;
			case R.id.ly_form:
				Intent intentReport = new Intent(this, MyReportActivity.class);
				startActivity(intentReport);
				break;
			case R.id.ly_score:
				Intent intentIntegral = new Intent(this, IntegralActivity.class);
				intentIntegral.putExtra("score", score);
				startActivity(intentIntegral);
				break;
			case R.id.ly_my_manager:
				// ACTION_CALL dials at once, using the phone text shown at click time rather than
				// a stored value; the platform requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, 
						Uri.parse("tel:"+((TextView) findViewById(R.id.tv_phone)).getText().toString()));
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Returning true for every view consumes the long press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.tv_visit_code:
				copy(((TextView) findViewById(R.id.tv_visit_code)).getText().toString());
				break;

			default:
				break;
		}
		return true;
	}
	/**
	 * Places the text on the clipboard as plain text labelled "text", keeps the clip in myClip,
	 * then shows a success toast.
	 */
	public void copy(String text){
		myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
		printToast("复制成功");
	}

}
