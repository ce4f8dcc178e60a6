/*
 * Clears Podcast4560's showingTrackInfo flag on any button click in its dialog; the button
 * argument is ignored, so every button behaves alike.
 */
package com.mivorio.dev86290.app252984;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Podcast4560 podcast;

    ClickDismissListener(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int what) {
        this.podcast.showingTrackInfo = false;
    }
}
