// Stand-in for the Umeng social sharing SDK: an image for a share. The system share sheet used here
// carries text only, so the bitmap is not kept.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
