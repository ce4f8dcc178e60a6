/*
 * Receives stream statistics for an item and shows them in Podcast4560's track info dialog. With
 * usable info it builds a multi-line status block and appends the current song to the title. The
 * block covers online or offline status, current and unique listeners, peak, maximum and bitrate.
 * Otherwise the title and description come from the item alone. In every case artist, album and
 * year are blanked, pending state is cleared and the dialog is shown.
 */
package com.mivorio.dev86290.app252984;

final class TrackInfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Podcast4560 podcast;

    TrackInfoCallback(Podcast4560 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(StreamInfo streamInfo) {
        podcast.removeDialog(Podcast4560.DIALOG_GETTING_TRACK_INFO);
        this.podcast.trackInfoTask = null;
        // Both null and the object returned by StreamInfo.empty() count as no info; the check
        // compares references with ==.
        if (!(streamInfo == null || streamInfo == StreamInfo.empty())) {
            boolean valid = true;
            // A status of 0 marks the stream offline, and any other value counts as online.
            if (streamInfo.getStatus() == 0) {
                valid = false;
            }
            String newline = System.getProperty("line.separator");
            String shoutcastData = (valid ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + newline + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}) + newline + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + newline + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + newline + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
            // For example, title "News" with song "Song A" gives "News", a blank line, then "Song
            // A"; an empty song leaves the title alone.
            if (streamInfo.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + newline + newline + streamInfo.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            this.podcast.trackInfoShoutcast = shoutcastData;
        } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast4560.DIALOG_TRACK_INFO);
        AnalyticsHelper.trackEventCustom("Podcast", "Show Track Info", "7.html");
    }
}
