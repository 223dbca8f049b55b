/*
 * Shares a title and text, plus the app logo and a target link on most platforms, through one
 * shared controller of the social SDK. addCustomPlatforms registers the platform handlers and
 * stores the link. choiceThirdParty then builds the content object for one platform index, sets it
 * and the platform in static fields, and posts the share. The post's result is shown as a toast.
 * All state is static, so each call overwrites the content and platform left by the call before
 * it.
 */
package com.torvenia.qihu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.torvenia.qihu.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil {

	/**
	 * One controller for the whole app. Content set on it stays until a later choiceThirdParty
	 * call replaces it.
	 */
	private static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * Platform used by the next post. It is set only inside choiceThirdParty and never reset.
	 */
	private static SHARE_MEDIA mPlatform = null;

	/**
	 * Link attached by the QQ, QZone and both WeChat branches. It keeps its initial value until
	 * addCustomPlatforms sets it, so that method should run first.
	 */
	private static String mShareUrl = "";

	/**
	 * Index 0 to 5 selects QQ, QZone, email, WeChat, WeChat moments or Sina. An index outside that
	 * range builds no content and still posts, using whatever mPlatform and controller content the
	 * last call left. The logo bitmap is decoded again on every call.
	 */
	public static void choiceThirdParty(Context context, int index, String title, String content) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_logo);
		UMImage Image = new UMImage(context, icon);
		if (index == 0) {// QQ
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setTitle(title);
			qqShareContent.setShareContent(content);
			qqShareContent.setShareImage(Image);
			qqShareContent.setTargetUrl(mShareUrl);
			mController.setShareMedia(qqShareContent);
			mPlatform = SHARE_MEDIA.QQ;
		}
		if (index == 1) {// QQ空间
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(content);
			qzone.setTargetUrl(mShareUrl);
			qzone.setTitle(title);
			qzone.setShareImage(Image);
			mController.setShareMedia(qzone);
			mPlatform = SHARE_MEDIA.QZONE;

		}
		// The email content gets only title and text, with no image and no link.
		if (index == 2) {// 邮箱
			MailShareContent shareContent = new MailShareContent();
			shareContent.setTitle(title);
			shareContent.setShareContent(content);
			mController.setShareMedia(shareContent);
			mPlatform = SHARE_MEDIA.EMAIL;

		}
		if (index == 3) {// 微信
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(content);
			weixinContent.setTitle(title);
			weixinContent.setTargetUrl(mShareUrl);
			weixinContent.setShareMedia(Image);
			mController.setShareMedia(weixinContent);
			mPlatform = SHARE_MEDIA.WEIXIN;

		}
		if (index == 4) {// 微信朋友圈
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(title);
			circleMedia.setShareMedia(Image);
			circleMedia.setTargetUrl(mShareUrl);
			mController.setShareMedia(circleMedia);
			mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;

		}
		// The Sina content gets image and text but no title and no link.
		if (index == 5) {// 微博
			SinaShareContent shareContent = new SinaShareContent();
			shareContent.setShareImage(Image);
			shareContent.setShareContent(content);
			mController.setShareMedia(shareContent);
			mPlatform = SHARE_MEDIA.SINA;

		}
		// Posting comes after the branch, so the controller already holds the content just built.
		shareThirdParty(context);
	}

	/**
	 * 添加各分享平台
	 */
	public static void addCustomPlatforms(Context context, String url) {
		// Stored here so that a later choiceThirdParty attaches this link to the content it
		// builds.
		mShareUrl = url;
		// 添加微信、微信朋友圈
		addWXPlatform(context);
		// 添加QQ，QQ空间
		addQQQZonePlatform(context);
		// 添加邮箱
		addEmail(context);
		// Sina only gets an SSO handler on the config. It is not added through addToSocialSDK like
		// the other platforms.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * @功能描述 : 添加微信平台分享
	 */
	private static void addWXPlatform(Context context) {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加QQ平台支持
	 */

	private static void addQQQZonePlatform(Context context) {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId, appKey);
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * @功能描述 : 添加Email支持
	 */
	private static void addEmail(Context context) {
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

	/**
	 * The context is final because the listener uses it for the toast when the post completes.
	 */
	private static void shareThirdParty(final Context context) {
		mController.postShare(context, mPlatform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				String showText = "分享成功";
				// Only code 200 counts as success. Any other code, for example 500, shows the
				// failure text with the code in brackets, as "分享失败 [500]".
				if (eCode != 200) {
					showText = "分享失败 [" + eCode + "]";
				}
				Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
