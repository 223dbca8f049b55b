/*
 * Caches Typefaces loaded from assets by path, locking the map so that concurrent callers share
 * one instance per path.
 */
package com.torvenia.qihu.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体缓存：同一个 assets 路径只加载一次
 */
public class TypeFaces {
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

	public static Typeface getTypeFace(Context context, String assetPath) {
		synchronized (cache) {
			Typeface typeface = cache.get(assetPath);
			if (typeface == null) {
				// The Context is used only on the first load of each path.
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				cache.put(assetPath, typeface);
			}
			return typeface;
		}
	}
}
