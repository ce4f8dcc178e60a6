/*
 * Immutable holder for artist, album and year text, any of which is null when the tag is missing.
 */
package com.mivorio.dev86290.app252984;

/**
 * Tags read from an audio file.
 */
public final class Metadata {
    private final String artist;
    private final String album;
    private final String year;

    Metadata(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
