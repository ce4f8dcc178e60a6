/*
 * Listens to one InterstitialAdHolder's AdMob interstitial. Closing clears the holder's ad, may
 * restart paused audio through the static state in InterstitialHelperBase, then notifies the
 * holder. A failed load reports and clears; a successful load only reports.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdStateListener extends AdListener
{
    final InterstitialAdHolder holder;

	AdStateListener(InterstitialAdHolder adHolder)
	{
		holder = adHolder;
	}

	@Override
	public final void onAdClosed()
	{
		holder.interstitialAd = null;

		final Context context = InterstitialHelperBase.pendingContext;
		// Audio is handled only when a pending context exists and resuming after the ad was
		// requested.
		if (context != null && InterstitialHelperBase.resumeAudioAfterAd)
		{
			InterstitialHelperBase.restoreAfterAd(context);
			if (InterstitialHelperBase.pausedAudioItem != null)
			{
				final Intent intent = new Intent("com.mivorio.dev86290.app252984.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
				intent.putExtra("com.mivorio.dev86290.app252984.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
				context.startService(intent);
				// Clearing the item keeps a later close from replaying it.
				InterstitialHelperBase.pausedAudioItem = null;
			}
			else
			{
				InterstitialHelperBase.audioPausedForAd = false;
			}
		}

		// Cleared in every case, even when the audio branch was skipped.
		InterstitialHelperBase.pendingContext = null;

		// The holder is notified last, once the audio state has settled.
		holder.onAdDismissed();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode)
	{
		// errorCode is not used; every failure reports the same status.
		holder.reportStatus("Failed");
		holder.interstitialAd = null;
		holder.onAdLoadFailed();
	}

    @Override
    public final void onAdLoaded()
    {
        holder.reportStatus("Received");
    }
}
