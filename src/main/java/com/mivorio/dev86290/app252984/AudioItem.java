/*
 * Immutable track record built three ways: from a playlist types string, from JSON written by
 * toJson, or from a Parcel. The last two store the TrackSource by its enum name. Identity is the
 * file name alone. isSameAs and hasSource use it to match a player's data source against either
 * the URL or the cached copy named by AudioCacheMap.cacheFileName. Questions about the track's
 * type are passed on to TrackSource.
 */
package com.mivorio.dev86290.app252984;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. Its file name (an http URL, or a path relative to the playlist folder
 * for an asset) is also its key in the audio cache. A types entry reads
 * "source[,duration in seconds[,publication date]]", e.g. "downloadable,95,2024-03-01".
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", "");

    private final String fileName;
    private final String title;
    private final String description;
    private final TrackSource trackType;
    private final int duration;
    private final String pubDate;

    AudioItem(String fileName, String title, String description, String type) {
        String[] fields = type.split(",");
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.trackType = TrackSource.parse(fields[0]);
        // The second and third fields are optional; when absent, duration is 0 and the date is
        // empty. The fields after the first are trimmed, but the source is not, and a non-numeric
        // duration throws NumberFormatException.
        this.duration = fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0;
        this.pubDate = fields.length > 2 ? fields[2].trim() : "";
    }

    private AudioItem(String fileName, String title, String description, TrackSource trackType,
            int duration, String pubDate) {
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
        this.duration = duration;
        this.pubDate = pubDate;
    }

    AudioItem(JSONObject json) {
        // Missing keys give empty strings and duration 0. An absent or unknown type name makes
        // TrackSource.valueOf throw IllegalArgumentException.
        this(json.optString("file"), json.optString("title"), json.optString("description"),
                TrackSource.valueOf(json.optString("type")), json.optInt("duration"),
                json.optString("date"));
    }

    JSONObject toJson() throws JSONException {
        // These keys must match the ones the JSON constructor reads.
        return new JSONObject().put("file", fileName).put("title", title)
                .put("description", description).put("type", trackType.name())
                .put("duration", duration).put("date", pubDate);
    }

    /**
     * Shared item that stands for "no track".
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: false when either item is missing.
     */
    static boolean isSame(AudioItem first, AudioItem second) {
        return first != null && first.isSameAs(second);
    }

    boolean isSameAs(AudioItem other) {
        // Only file names are compared, so two items with the same file but different titles count
        // as the same track.
        return other != null && fileName.equals(other.fileName);
    }

    /**
     * True when a player's data source is this track: its URL, or the path of its cached copy.
     */
    boolean hasSource(Object source) {
        return source != null && (fileName.equals(source.toString())
                || source.toString().endsWith("/" + AudioCacheMap.cacheFileName(fileName)));
    }

    String getFileName() {
        return fileName;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    /**
     * Packaged playlists carry no artist.
     */
    String getArtist() {
        return "";
    }

    /**
     * Packaged playlists carry no album.
     */
    String getAlbum() {
        return "";
    }

    String getPubDate() {
        return pubDate;
    }

    /**
     * Length in seconds, 0 when unknown.
     */
    int getDuration() {
        return duration;
    }

    TrackSource getTrackType() {
        return trackType;
    }

    boolean isDownloadable() {
        return trackType.isDownloadable();
    }

    boolean isStreamOnly() {
        return trackType.isStreamOnly();
    }

    boolean isAsset() {
        return trackType.isAsset();
    }

    boolean isLocalFile() {
        return trackType.isLocalFile();
    }

    boolean isExternal() {
        return trackType.isExternal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Field order must match createFromParcel.
        out.writeString(fileName);
        out.writeString(title);
        out.writeString(description);
        out.writeString(trackType.name());
        out.writeInt(duration);
        out.writeString(pubDate);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the same order as the
            // writes.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackSource.valueOf(in.readString()), in.readInt(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
