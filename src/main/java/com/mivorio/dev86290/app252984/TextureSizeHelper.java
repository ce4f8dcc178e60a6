/*
 * Helpers for bitmap sizes: device texture limits held in static fields, and a power-of-two sample
 * size for decoding.
 */
package com.mivorio.dev86290.app252984;

import android.graphics.BitmapFactory;

/**
 * The largest bitmap the device can draw, and the sample size that fits an image within a size.
 */
public final class TextureSizeHelper {
	/**
	 * Zero or below means not yet known.
	 */
	static int maxTextureWidth = 0;
	/**
	 * Shares the zero-or-below means-unknown rule with maxTextureWidth.
	 */
	static int maxTextureHeight = 0;

	/**
	 * The smallest power of two that brings the image's size within reqWidth x reqHeight.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles until both halves fit, e.g. 4000x3000 into 1000x1000 tries 1 and 2, then stops
		// at 4 (1000x750).
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
