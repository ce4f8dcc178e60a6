/*
 * clearCache only calls clear on the given instance's cache field, leaving other Picasso instances
 * untouched.
 */
package com.squareup.picasso;

/**
 * Helpers Picasso does not offer; in Picasso's package to reach its memory cache.
 */
public final class PicassoTools {

	/**
	 * Empties the memory cache of the given Picasso instance.
	 */
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}
}
