/*
 * Answers whether a requested navigation mode is the app's fixed one; the context plays no part.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

/**
 * Tells which navigation style the app uses between its sections.
 */
public final class NavigationListProvider {
	/**
	 * The app moves between sections through the action bar's drop-down list.
	 */
	private static final String NAVIGATION_MODE = "list";

	public boolean isNavigationMode(Context context, String mode) {
		// The constant is compared first, so a null mode gives false.
		return NAVIGATION_MODE.equals(mode);
	}
}
