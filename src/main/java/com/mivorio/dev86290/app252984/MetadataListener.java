/*
 * FileInfoTask calls this from onPostExecute with its result.
 */
package com.mivorio.dev86290.app252984;

/**
 * Receives a track's tags on the main thread; null when they could not be read.
 */
public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
