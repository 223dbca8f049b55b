// Stand-in for the Umeng social sharing SDK: share content (QZoneShareContent).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
