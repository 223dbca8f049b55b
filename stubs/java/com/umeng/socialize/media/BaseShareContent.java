// Stand-in for the Umeng social sharing SDK: what a share carries (title, text, link) and its ACTION_SEND intent.
package com.umeng.socialize.media;

import android.content.Intent;

public class BaseShareContent {

	private String title;
	private String text;
	private String targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** The system share sheet carries text only, so the picture is not sent. */
	public void setShareImage(UMImage image) {
	}

	/** The system share sheet carries text only, so the picture is not sent. */
	public void setShareMedia(UMImage image) {
	}

	/** An ACTION_SEND intent with the title as subject and the text followed by the link. */
	public Intent toShareIntent() {
		String body = text == null ? "" : text;
		if (targetUrl != null && targetUrl.length() > 0) {
			body = body.length() == 0 ? targetUrl : body + "\n" + targetUrl;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		return send;
	}
}
