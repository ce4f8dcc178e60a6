/*
 * Treats the screen as large when the display height is over 500 pixels. Metrics come from an
 * activity's default display, or otherwise from the context's resources.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenHeightUtils {
	public static boolean isLargeScreen(Context context) {
		boolean isLarge = true;
		DisplayMetrics metrics = new DisplayMetrics();

		if (context != null) {
			if (context instanceof Activity) {
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
			} else {
				Resources resources = context.getResources();
				metrics = new DisplayMetrics();

				if (resources != null) {
					metrics = resources.getDisplayMetrics();
				}
			}
		}

		// A null context keeps the default true; null resources leave empty metrics (height 0),
		// which gives false.
		if (context != null && metrics != null) {
			isLarge = metrics.heightPixels > 500;
		}

		return isLarge;
	}
}
