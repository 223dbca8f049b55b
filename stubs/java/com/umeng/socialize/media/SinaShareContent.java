// Stand-in for the Umeng social sharing SDK: share content (SinaShareContent).
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
