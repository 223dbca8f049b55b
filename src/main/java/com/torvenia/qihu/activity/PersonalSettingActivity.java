/*
 * Lets the user view and edit their name, nickname, WeChat id, signature and avatar. initView
 * loads the profile once, copying each value into both a field and its view. Each edit stores the
 * new value in its field and calls infoRequest with a code from 0 to 4; infoJson builds a body
 * carrying only that field, and on success infoResult refreshes the matching view. The avatar
 * takes another path: a picked image returns through onActivityResult and is uploaded by
 * uriToService, then MSG_UPLOAD_SUCCESS supplies the url before code 2 is sent, while deleting the
 * photo sends code 2 with an empty url.
 */
package com.torvenia.qihu.activity;

import com.android.volley.Request;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.qihu.R;
import com.torvenia.qihu.base.BaseActivity;
import com.torvenia.qihu.entity.User;
import com.torvenia.qihu.interfaces.SureCancelInterface;
import com.torvenia.qihu.util.StringUtils;
import com.torvenia.qihu.widget.InputDialog;
import com.welrelio.android.sdk.IRequestCallBack;
import com.welrelio.android.sdk.JsonUtil;
import com.welrelio.android.widget.AchievePhotoImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置页
 *
 */
public class PersonalSettingActivity extends BaseActivity implements AchievePhotoImageView.OnPhotoDeleteCallBack {
	/** 头像地址*/
	private String avatarUrl;
	/** 名字*/
	private String name;
	/** 昵称*/
	private String nickName;
	/** 签名*/
	private String signature;
	/** 微信*/
	private String weixin;
	/**个人信息*/
	private User user;
	/**信息显示控件*/
	private TextView nameTextView, nickNameTextView, wechatView, signatureView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_seeting);
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		setHeaderFields(0, R.string.person_seeting, 0, R.drawable.ic_back, 0, 0);
		tintManager.setStatusBarTintResource(R.color.AppColor);
		// Cached here because getInfoResult and infoResult write to these views, so initView must
		// run before any response arrives.
		nameTextView = ((TextView) findViewById(R.id.tv_name));
		nickNameTextView = ((TextView) findViewById(R.id.tv_nick_name));
		wechatView = ((TextView) findViewById(R.id.tv_wechat));
		signatureView = ((TextView) findViewById(R.id.tv_signature));
		((AchievePhotoImageView)findViewById(R.id.ai_avatar)).setOnPhotoDeleteCallBack(this);
		// The profile is fetched once, here in onCreate, and not again on later starts.
		getInfoRequest();
	}
	/**
	 * Each row opens an InputDialog. Confirming writes the text to its field before calling
	 * infoRequest, because infoJson reads the field, not the dialog; cancelling does nothing. Code
	 * 2 is never sent from here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_name:
				InputDialog inputDialog = new InputDialog(this);
				inputDialog.setSureCancelInterface(new SureCancelInterface() {
					@Override
					public void sure(String text) {
						name = text;
						infoRequest(0);
					}
					@Override
					public void cancel() {
					}
				});
				inputDialog.show();
				break;
			case R.id.rl_nick_name:
				InputDialog nickNameDialog = new InputDialog(this);
				nickNameDialog.setSureCancelInterface(new SureCancelInterface() {
					@Override
					public void sure(String text) {
						nickName = text;
						infoRequest(1);
					}

					@Override
					public void cancel() {
					}
				});
				nickNameDialog.show();
				break;
			case R.id.tv_change_password:
				Intent intent = new Intent(this, ChangePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_wechat:
				InputDialog wechatDialog = new InputDialog(this);
				wechatDialog.setSureCancelInterface(new SureCancelInterface() {
					@Override
					public void sure(String text) {
						weixin = text;
						infoRequest(3);
					}

					@Override
					public void cancel() {
					}
				});
				wechatDialog.show();
				break;
			case R.id.rl_signature:
				InputDialog signatureDialog = new InputDialog(this);
				signatureDialog.setSureCancelInterface(new SureCancelInterface() {
					@Override
					public void sure(String text) {
						signature = text;
						infoRequest(4);
					}

					@Override
					public void cancel() {
					}
				});
				signatureDialog.show();
				break;
			default:
				break;
		}
	}
	/**
	 * 获取个人信息
	 */
	private void getInfoRequest() {
		// The error callback is empty, so a failed load leaves the views as laid out and the
		// fields at null.
		request("http://www.finance-app.example/api/user/get_user_info", getInfoJson(), Request.Method.POST, new IRequestCallBack() {
			
			@Override
			public void onResponse(JSONObject response) {
				getInfoResult(response);				
			}
			
			@Override
			public void onErrorResponse(String errorMessage) {			
			}
		});
	}
	
	private JSONObject getInfoJson() {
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
	 * Copies each value into both its view and its field, so the fields start from the server's
	 * values. If data or user is missing, the JSONException is printed and nothing changes.
	 */
	private void getInfoResult(JSONObject response) {
		try {
			JSONObject jsonUser = response.getJSONObject("data").getJSONObject("user");
			user = (User) JsonUtil.jsonToEntity(jsonUser, User.class);
			nameTextView.setText(user.getName());
			nickNameTextView.setText(user.getNickName());
			name = user.getName();
			nickName = user.getNickName();
			wechatView.setText(user.getWeixin());
			signatureView.setText(user.getSignature());
			weixin = user.getWeixin();
			signature = user.getSignature();
			// With a usable url the image is set and the background is cleared, so the default
			// drawable does not show behind the photo.
			if (StringUtils.isRealUrl(user.getAvatarUri())) {
				((ImageView)findViewById(R.id.ai_avatar)).setImageURI(Uri.parse(user.getAvatarUri()));
				((ImageView)findViewById(R.id.ai_avatar)).setBackground(null);
			} else {
				((ImageView)findViewById(R.id.ai_avatar)).setBackgroundResource(R.drawable.ic_default_avatar);
			}
			// Stored as received, even when isRealUrl rejected it for display.
			avatarUrl = user.getAvatarUri();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Only a result whose viewId extra equals the avatar view id starts an upload. A null intent,
	 * or any other id, goes straight to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Uri uri = data.getParcelableExtra("uri");
			int viewId = data.getIntExtra("viewId", 0);
			switch (viewId) {
			case R.id.ai_avatar:
				uriToService(uri, R.id.ai_avatar);
				break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * After a successful upload the returned url replaces avatarUrl and is saved with code 2.
	 * Every message, handled here or not, is still passed to the superclass.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPLOAD_SUCCESS:
			avatarUrl = msg.getData().getString("url");
			infoRequest(2);
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
	/**
	 * 信息修改请求
	 * @param code 0: name 1: nickName 2: avatarUri 3:weixin 4:signature
	 */
	private void infoRequest(final int code) {
		// code is final so the callback can hand it to infoResult. The error callback is empty, so
		// on failure the view keeps its old text.
		request("http://www.finance-app.example/api/user/modify_user_info", infoJson(code), Request.Method.POST, 
				new IRequestCallBack() {
					@Override
					public void onResponse(JSONObject response) {
						infoResult(response, code);
					}
					
					@Override
					public void onErrorResponse(String errorMessage) {			
					}
		});
	}
	
	/**
	 * Example: code 3 with weixin "abc" gives token, userId and weixin "abc". A code outside 0 to
	 * 4 gives only token and userId.
	 */
	private JSONObject infoJson(int code) {
		JSONObject json = new JSONObject();
		try {
			json.put("token", getStringLocalData("token"));
			json.put("userId", getStringLocalData("userId"));
			if (code == 0) {
				json.put("name", name);
			} else if (code == 1){
				json.put("nickName", nickName);
			} else if (code == 2){
				// A null avatarUrl, which deleteItemClick sets, is sent as an empty string, so the
				// avatarUri key is always present for code 2.
				if (avatarUrl != null) {
					json.put("avatarUri", avatarUrl);
				} else {
					json.put("avatarUri", "");
				}
			} else if (code == 3){
				json.put("weixin", weixin);
			} else if (code == 4){
				json.put("signature", signature);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The response body is not read; any success callback applies the edited field to its view.
	 * Only weixin and signature are also saved locally, under keys of the same name.
	 */
	private void infoResult(JSONObject response, int code) {
		switch (code) {
		case 0:
			nameTextView.setText(name);
			break;
		case 1:
			nickNameTextView.setText(nickName);
			break;
		case 2:
			// When isRealUrl rejects the url, as after a delete, the image is cleared and the
			// default drawable is shown instead.
			if (StringUtils.isRealUrl(avatarUrl)) {
				((ImageView)findViewById(R.id.ai_avatar)).setImageURI(Uri.parse(avatarUrl));
				((ImageView)findViewById(R.id.ai_avatar)).setBackground(null);
			} else {
				((ImageView)findViewById(R.id.ai_avatar)).setBackgroundResource(R.drawable.ic_default_avatar);
				((ImageView)findViewById(R.id.ai_avatar)).setImageURI(null);
			}
			break;
		case 3:
			wechatView.setText(weixin);
			saveDataToLocal("weixin", weixin);
			break;
		case 4:
			signatureView.setText(signature);
			saveDataToLocal("signature", signature);
			break;
		default:
			break;
		}
	}
	/**
	 * Clearing avatarUrl makes infoJson send an empty avatarUri. viewId and imageUrl are ignored.
	 */
	@Override
	public void deleteItemClick(int viewId, String imageUrl) {
		avatarUrl = null;
		infoRequest(2);
	}
}
