/*
 * Stubbed AdNetwork returning 0 ids and false everywhere; unlike its siblings the class is not
 * final, but all overrides are, so subclasses cannot change them.
 */
package com.mivorio.dev86290.app252984;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NullAdNetworkOne extends AdNetwork
{
	@Override
	protected final int getLayoutId()
	{
		return 0;
	}

	@Override
	protected final int getAdViewId()
	{
		return 0;
	}

	@Override
	protected final boolean isAvailable()
	{
		return false;
	}

	@Override
	protected final boolean attachAd(final Activity act, final View base)
	{
		return false;
	}

	@Override
	public final boolean showInterstitial(final Activity inActivity)
	{
		return false;
	}

	@Override
	public final boolean addAdView(final Activity activity, final ViewGroup layout, final AdPlacement placement)
	{
		return false;
	}
}
