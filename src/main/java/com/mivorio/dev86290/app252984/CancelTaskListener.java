/*
 * On cancel of its dialog, stops any pending track info task, clears the task and its item, and
 * removes the getting-track-info dialog.
 */
package com.mivorio.dev86290.app252984;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast4560 podcast;

    CancelTaskListener(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task pending, cancelling does nothing.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(Podcast4560.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
