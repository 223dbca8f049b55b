// Stand-in for the Umeng social sharing SDK: base of the platform handlers. Shares go through the
// system share sheet, which needs no platform sign-in, so adding a handler does nothing.
package com.umeng.socialize.sso;

public class UMSsoHandler {

	public void addToSocialSDK() {
	}
}
