// Stand-in for the Umeng social sharing SDK: the share service. postShare hands the current content
// to Android's own share sheet (an ACTION_SEND chooser) and reports 200 once the chooser was started.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

	private BaseShareContent content = new BaseShareContent();
	private final Config config = new Config();

	public void setShareMedia(BaseShareContent content) {
		this.content = content;
	}

	public Config getConfig() {
		return config;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Intent send = content.toShareIntent();
		Intent chooser = Intent.createChooser(send, send.getStringExtra(Intent.EXTRA_TITLE));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		int code = 200;
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			code = 404;
		}
		listener.onComplete(platform, code, new SocializeEntity());
	}

	public static class Config {

		/** The system share sheet needs no per-platform sign-in, so the handler is not kept. */
		public void setSsoHandler(UMSsoHandler handler) {
		}
	}
}
