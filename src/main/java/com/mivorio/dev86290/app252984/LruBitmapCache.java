/*
 * Lazy singleton LRU cache, limited in bytes, that Volley's ImageLoader reads and fills with URLs
 * as keys.
 */
package com.mivorio.dev86290.app252984;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The process-wide memory cache of the photos Volley loads, an eighth of the heap at most.
 */
final class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static LruBitmapCache instance = null;

	static synchronized ImageLoader.ImageCache getInstance() {
		if (instance == null) {
			// For example, a heap limit of 256 MB gives a 32 MB cache.
			instance = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
		}
		return instance;
	}

	private LruBitmapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		// Bytes per entry, matching the byte-based limit; row bytes times height also counts any
		// row padding.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
