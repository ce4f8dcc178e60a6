package com.mivorio.dev86290.app252984;

import android.os.AsyncTask;

/**
 * Reads an audio file's tags for the listener. Reading the tags is not done yet: the listener
 * always gets null.
 */
final class FileInfoTask extends AsyncTask<String, Void, Metadata> {
    private final MetadataListener listener;

    FileInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Metadata doInBackground(String... uris) {
        return null;
    }

    @Override
    protected void onPostExecute(Metadata metadata) {
        listener.onMetadata(metadata);
    }
}
