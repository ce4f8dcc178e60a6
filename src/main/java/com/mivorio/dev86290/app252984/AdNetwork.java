/*
 * Base for ad networks. Subclasses supply layout and ad-view ids, report whether they are
 * available, and attach banners or show interstitials, returning false when they cannot. The
 * lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network AdManager can fall back to. The networks of this build show no ads.
 */
public abstract class AdNetwork
{
	/** Told when the network's ad fails, to try the next network, or arrives. */
	ActivityViewCallback callback;

	boolean isFallback = false;

	protected abstract int getLayoutId();

	protected abstract int getAdViewId();

	protected abstract boolean isAvailable();

	/**
	 * Returns whether an ad was attached to base.
	 */
	protected abstract boolean attachAd(Activity act, View base);

	public abstract boolean showInterstitial(Activity inActivity);

	public abstract boolean addAdView(Activity activity, ViewGroup layout, AdPlacement placement);

	public void onResume(final Activity activity)
	{
	}

	public void onPause(final Activity activity)
	{
	}

	public void onDestroy(final Activity activity)
	{
	}
}
