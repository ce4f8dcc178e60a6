/*
 * Handles seek bar drags on the episode screen. Touch changes update the time label and the
 * progress saved in the audio cache. They seek the audio service only when it is playing this
 * episode's track.
 */
package com.mivorio.dev86290.app252984;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast4560_Episode episode;

    SeekBarListener(Podcast4560_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int current, boolean fromTouch) {
        // Programmatic progress updates, with fromTouch false, are ignored, so periodic refreshes
        // never turn into seeks.
        if (fromTouch && this.episode.audioService != null) {
            boolean pushUpdate = false;
            boolean isSameAudioRef = this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist());
            // The index is compared only when the service holds this playlist; otherwise a drag
            // changes just the label and cached progress.
            boolean isSameIndex = isSameAudioRef && this.episode.audioService.getCurrentIndex() == this.episode.currentTrack;
            if (isSameIndex) {
                pushUpdate = true;
            }
            if (pushUpdate) {
                this.episode.audioService.seekTo(current);
            }
            this.episode.setCurrentTime(TimeFormat.formatMillis(current));
            if (this.episode.audioCache != null) {
                this.episode.audioCache.setProgress(this.episode.getCurrentFile(), current);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
