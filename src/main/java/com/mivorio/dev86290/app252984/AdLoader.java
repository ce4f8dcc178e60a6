/*
 * Loads into the holder shared with ActivityLifecycleHooks, so a later runDeferred can show the
 * ad.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;

/**
 * Requests the interstitial that ActivityLifecycleHooks.runDeferred may show.
 */
public final class AdLoader {
	public static void load(Activity activity) {
		ActivityLifecycleHooks.interstitial.load(activity);
	}
}
