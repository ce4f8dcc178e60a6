/*
 * Reads a track's artist, album and year on a background thread with MediaMetadataRetriever and
 * hands the result to the listener on the main thread. Only the first argument is used: http and
 * https sources take the header-map overload, and anything else is opened as a local path. read
 * and release are static helpers that work with any retriever.
 */
package com.mivorio.dev86290.app252984;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads an audio file's tags (a path, or an http URL) for the listener, which gets null when they
 * cannot be read.
 */
final class FileInfoTask extends AsyncTask<String, Void, Metadata> {
    private final MetadataListener listener;

    FileInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Metadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
                // The overload with a header map is the one that accepts a network URL; the map is
                // empty.
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return read(retriever);
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException, a RuntimeException, for a source it
            // cannot open, and that ends up as the null result.
            return null;
        } finally {
            // Runs on every path, the null return included, so the retriever's native resources
            // are always freed.
            release(retriever);
        }
    }

    /**
     * The artist, album and year tags of the retriever's source.
     */
    static Metadata read(MediaMetadataRetriever retriever) {
        // Each value is null when the source has no such tag.
        return new Metadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            // In this SDK release() declares IOException, so it has to be caught.
            retriever.release();
        } catch (IOException e) {
            // nothing is left to free
        }
    }

    @Override
    protected void onPostExecute(Metadata metadata) {
        listener.onMetadata(metadata);
    }
}
