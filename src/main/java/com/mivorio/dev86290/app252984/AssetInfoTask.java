/*
 * Runs MediaMetadataRetriever off the UI thread on the first descriptor's byte range. The Metadata
 * built by FileInfoTask.read is handed to the listener on the UI thread.
 */
package com.mivorio.dev86290.app252984;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads a packaged audio file's tags for the listener, which gets null when they cannot be read.
 * The descriptor is closed afterwards.
 */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, Metadata> {
    private final MetadataListener listener;

    AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Metadata doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length select this asset's slice, because an asset descriptor can
            // point into the larger packaged file.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return FileInfoTask.read(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released and the descriptor closed on success and on failure alike.
            // Only files[0] is ever used.
            FileInfoTask.release(retriever);
            try {
                files[0].close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    protected void onPostExecute(Metadata metadata) {
        listener.onMetadata(metadata);
    }
}
