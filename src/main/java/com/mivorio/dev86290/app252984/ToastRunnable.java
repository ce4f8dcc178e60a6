/*
 * Closes the getting-track-info dialog and shows a long toast with the unable_to_get_track_info
 * message instead of an info dialog.
 */
package com.mivorio.dev86290.app252984;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Podcast4560 podcast;

    ToastRunnable(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast4560.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
