/*
 * Kinds of track source, with tests that group them for playback and caching. parse maps a text
 * name to a constant and falls back to DOWNLOADABLE. Several tests group constants: live streams
 * also count as stream only, and assets also count as local files.
 */
package com.mivorio.dev86290.app252984;

/**
 * Where a track comes from, read from the first field of its Podcast4560_track_types entry
 * ("downloadable", "stream_only", "live_stream", "asset", "local", "external").
 */
public enum TrackSource {
    /** A file on a web server that can be cached or streamed. */
    DOWNLOADABLE,
    /** A file on a web server that is only streamed. */
    STREAM_ONLY,
    /** A SHOUTCAST live stream. */
    LIVE_STREAM,
    /** A file packaged in the app's assets, relative to the playlist folder. */
    ASSET,
    /** A file on the device. */
    LOCAL,
    /** A file on external storage. */
    EXTERNAL;

    /**
     * The constant named by a types entry, ignoring case; an unknown name is a downloadable file.
     */
    static TrackSource parse(String name) {
        for (TrackSource source : values()) {
            // Trimmed and compared without case, e.g. " Live_Stream " gives LIVE_STREAM.
            if (source.name().equalsIgnoreCase(name.trim())) {
                return source;
            }
        }
        // Any unknown name, e.g. "podcast", is treated as a downloadable file.
        return DOWNLOADABLE;
    }

    boolean isDownloadable() {
        return this == DOWNLOADABLE;
    }

    boolean isStreamOnly() {
        // Live streams are also stream only, so code that asks only this treats them like
        // STREAM_ONLY.
        return this == STREAM_ONLY || this == LIVE_STREAM;
    }

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    boolean isAsset() {
        return this == ASSET;
    }

    /**
     * Played without the network: a packaged asset or a file on the device.
     */
    boolean isLocalFile() {
        // EXTERNAL is not counted here; isExternal tests it separately.
        return this == ASSET || this == LOCAL;
    }

    boolean isExternal() {
        return this == EXTERNAL;
    }
}
