/*
 * Updates Podcast4560's seek bar and time label from the audio service position. While audio plays
 * it reposts the activity's updateRunnable after 1000 ms, so refreshing stops once playback stops
 * or either the service or the seek bar is null.
 */
package com.mivorio.dev86290.app252984;

final class ProgressUpdater implements Runnable {
    final Podcast4560 podcast;

    ProgressUpdater(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 shows "0:00" while the seek bar still receives -1.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(Podcast4560.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
