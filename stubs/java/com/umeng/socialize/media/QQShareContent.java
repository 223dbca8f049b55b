// Stand-in for the Umeng social sharing SDK: share content (QQShareContent).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
