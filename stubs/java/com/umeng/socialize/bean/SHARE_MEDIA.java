// Stand-in for the Umeng social sharing SDK: the platforms a share can be aimed at.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, EMAIL, WEIXIN, WEIXIN_CIRCLE, SINA
}
