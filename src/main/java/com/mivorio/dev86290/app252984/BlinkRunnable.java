package com.mivorio.dev86290.app252984;

final class BlinkRunnable implements Runnable {
    final Podcast4560 podcast;

    BlinkRunnable(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Each run toggles the time view between 0 (VISIBLE) and 4 (INVISIBLE). The flag records
        // which state comes next.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.showTimeNext) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            this.podcast.showTimeNext = !this.podcast.showTimeNext;
        }
    }
}
