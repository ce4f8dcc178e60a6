package com.mivorio.dev86290.app252984;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Podcast4560 podcast;

    BlinkRunnable(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Each run toggles the time view between VISIBLE and INVISIBLE. The flag records which
        // state comes next.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.showTimeNext) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.showTimeNext = !this.podcast.showTimeNext;
        }
    }
}
