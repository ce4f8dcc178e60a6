/*
 * Contract for loaders that parse a fetched byte stream into a LoadResult and report their track
 * ids, availability and reset.
 */
package com.mivorio.dev86290.app252984;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface TrackLoader {
    LoadResult load(ByteArrayInputStream byteArrayInputStream, String url, String title, String version, TrackSource trackSource, String encoding);

    List<String> getTrackIds();

    boolean isAvailable();

    void reset();
}
