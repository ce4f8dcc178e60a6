/*
 * Receives media metadata for one item and shows it in Podcast4560's track info dialog. It closes
 * the progress dialog and fills the title and description from the item, and the artist, album and
 * year from the metadata. It then clears the stream field and pending state, shows the dialog and
 * logs an analytics event.
 */
package com.mivorio.dev86290.app252984;

final class MetadataCallback implements MetadataListener {
    final AudioItem item;
    final Podcast4560 podcast;

    MetadataCallback(Podcast4560 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        this.podcast.removeDialog(Podcast4560.DIALOG_GETTING_TRACK_INFO);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with the three metadata fields left blank.
        if (metadata != null) {
            this.podcast.trackInfoArtist = metadata.getArtist();
            this.podcast.trackInfoAlbum = metadata.getAlbum();
            this.podcast.trackInfoYear = metadata.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast4560.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackEventCustom("Podcast", "Show Track Info", "MediaMetadata");
    }
}
