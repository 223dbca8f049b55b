// Stand-in for the Umeng social sharing SDK: Weibo platform handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
