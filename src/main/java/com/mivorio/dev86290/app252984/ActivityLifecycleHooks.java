/*
 * Static hooks that screens call from their lifecycle methods to route events to the ads. onCreate
 * inserts a banner slot, and resume, pause and destroy go to AdManager's static methods.
 * runDeferred wraps a navigation around the interstitial that AdLoader loads. All screens share
 * the single AdManager instance and the single InterstitialAdHolder held here.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The screens' lifecycle as the ads see it: the banner slot, AdManager's networks and the interstitial
 * that may run before a navigation.
 */
public final class ActivityLifecycleHooks {
	private static final AdManager adManager = new AdManager();

	/**
	 * Package-visible so that AdLoader loads into the same holder that runDeferred shows from.
	 */
	static final InterstitialAdHolder interstitial = new InterstitialAdHolder();

	/**
	 * Adds an empty banner slot to the layout for the placement, at its top or its end, and lets AdManager
	 * fill it from its networks.
	 */
	public static void onCreate(Activity activity, LinearLayout layout, AdPlacement placement, boolean atTop) {
		if (layout != null && placement != AdPlacement.NONE) {
			View slot = new View(activity);
			// The slot starts at zero height, so nothing shows until AdManager fills it. Index 0
			// places it first and getChildCount() appends it last.
			layout.addView(slot, atTop ? 0 : layout.getChildCount(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
			adManager.attachToView(activity, slot);
		}
	}

	/**
	 * Nothing is done on these while no ad network runs.
	 */
	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onRestart() {
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void prepareLaunch() {
	}

	public static void onResume(Activity activity) {
		AdManager.onResume(activity);
	}

	public static void onPause(Activity activity) {
		AdManager.onPause(activity);
	}

	public static void onDestroy(Activity activity) {
		AdManager.onDestroy(activity);
	}

	/**
	 * Shows a loaded interstitial first and runs the navigation when it closes; with none, runs it at once.
	 */
	public static void runDeferred(Activity activity, Runnable navigation) {
		// When show returns false, nothing was shown and the navigation runs here on the caller's
		// thread.
		if (!interstitial.show(navigation)) {
			navigation.run();
		}
	}
}
