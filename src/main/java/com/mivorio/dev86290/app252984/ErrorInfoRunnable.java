/*
 * Shows the track info dialog using only the item's own title and description, in the case logged
 * to analytics as an error. It closes the progress dialog, clears the pending task and item,
 * blanks artist, album, year and stream fields, and resets the scroll.
 */
package com.mivorio.dev86290.app252984;

final class ErrorInfoRunnable implements Runnable {
    final AudioItem item;
    final Podcast4560 podcast;

    ErrorInfoRunnable(Podcast4560 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast4560.DIALOG_GETTING_TRACK_INFO);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // Resetting to zero makes the dialog open at the top rather than at an earlier scroll
        // position.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(Podcast4560.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackEventCustom("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
