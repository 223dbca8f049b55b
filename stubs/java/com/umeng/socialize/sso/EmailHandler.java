// Stand-in for the Umeng social sharing SDK: e-mail platform handler.
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
