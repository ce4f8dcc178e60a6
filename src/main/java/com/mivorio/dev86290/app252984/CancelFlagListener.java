/*
 * Clears Podcast4560's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the activity stops treating that dialog as open.
 */
package com.mivorio.dev86290.app252984;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final Podcast4560 podcast;

    CancelFlagListener(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
