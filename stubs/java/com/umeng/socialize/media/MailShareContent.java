// Stand-in for the Umeng social sharing SDK: share content (MailShareContent).
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
