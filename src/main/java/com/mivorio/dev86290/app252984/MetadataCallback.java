package com.mivorio.dev86290.app252984;

/**
 * Fills the track-info dialog from media metadata: the title comes from the item, and artist,
 * album and year from the metadata.
 */
final class MetadataCallback implements MetadataListener {
    final AudioItem item;
    final Podcast4560 podcast;

    MetadataCallback(Podcast4560 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        this.podcast.removeDialog(3);
        Podcast4560.access$4200(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
            this.podcast.trackInfoArtist = metadata.getArtist();
            this.podcast.trackInfoAlbum = metadata.getAlbum();
            this.podcast.trackInfoYear = metadata.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // Stream status text is cleared so none from an earlier stream lookup remains.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast4560.access$4600(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast4560.access$4900(this.podcast);
        this.podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
