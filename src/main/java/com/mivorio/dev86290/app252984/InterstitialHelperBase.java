/*
 * Process-wide static state that ad code shares while an interstitial is on screen.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

/**
 * What an interstitial left waiting while it covered a screen: the screen's context and the audio
 * paused for it, which AdStateListener resumes when the ad closes.
 */
final class InterstitialHelperBase {
    static Context pendingContext;
    static boolean resumeAudioAfterAd;
    static boolean audioPausedForAd;
    static AudioItem pausedAudioItem;

    private InterstitialHelperBase() {
    }

    /**
     * The ad is gone: the audio is no longer held for it.
     */
    static void restoreAfterAd(Context context) {
        // Only the two flags are reset; pendingContext and pausedAudioItem keep their values.
        resumeAudioAfterAd = false;
        audioPausedForAd = false;
    }
}
