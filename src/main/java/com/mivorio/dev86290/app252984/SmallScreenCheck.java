/*
 * Reports a small screen as the negation of ScreenHeightUtils.isLargeScreen.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

public final class SmallScreenCheck {
	public static boolean isSmallScreen(Context context) {
		return !ScreenHeightUtils.isLargeScreen(context);
	}
}
