package com.mivorio.dev86290.app252984;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;

/**
 * Reads a packaged audio file's tags for the listener. Reading the tags is not done yet: the
 * listener always gets null.
 */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, Metadata> {
    private final MetadataListener listener;

    AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Metadata doInBackground(AssetFileDescriptor... files) {
        return null;
    }

    @Override
    protected void onPostExecute(Metadata metadata) {
        listener.onMetadata(metadata);
    }
}
