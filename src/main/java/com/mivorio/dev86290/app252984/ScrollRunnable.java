/*
 * Restores the track info view's vertical scroll by moving the given ScrollView to
 * trackInfoScrollY, with x kept at 0.
 */
package com.mivorio.dev86290.app252984;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Podcast4560 podcast;

    ScrollRunnable(Podcast4560 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
