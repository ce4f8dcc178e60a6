package com.mivorio.dev86290.app252984;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Podcast4560 podcast;

    ToastRunnable(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; the dialog is removed first.
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, 1).show();
    }
}
