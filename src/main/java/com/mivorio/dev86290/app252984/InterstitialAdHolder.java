/*
 * Holds an interstitial and the single navigation deferred behind it. show stores the navigation
 * only when an ad is loaded and shown, and a dismissal or failed load runs that navigation and
 * clears it.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Owns the interstitial ad and the navigation waiting for it to close. This build configures no ad
 * unit, so no interstitial ever loads and waiting navigations run at once.
 */
final class InterstitialAdHolder
{
	InterstitialAd interstitialAd;

	private Runnable pendingNavigation;

	void load(final Context context)
	{
	}

	boolean show(final Runnable navigation)
	{
		// false tells the caller to navigate itself, since nothing was stored.
		if (interstitialAd == null || !interstitialAd.isLoaded())
		{
			return false;
		}
		pendingNavigation = navigation;
		interstitialAd.show();
		return true;
	}

	void onAdDismissed()
	{
		final Runnable navigation = pendingNavigation;
		// Cleared before running, so a navigation that leads to another dismissal does not run
		// twice.
		pendingNavigation = null;
		if (navigation != null)
		{
			navigation.run();
		}
	}

	void onAdLoadFailed()
	{
		onAdDismissed();
	}

	void reportStatus(final String status)
	{
		// Any status other than exactly "Received", null included, is counted as a failure.
		if ("Received".equals(status))
		{
			AnalyticsHelper.trackAdReceived();
		}
		else
		{
			AnalyticsHelper.trackAdFailed();
		}
	}
}
