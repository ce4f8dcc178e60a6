package com.mivorio.dev86290.app252984;

import android.os.AsyncTask;

/**
 * Reads a live stream's SHOUTCAST status for the listener. Reading the status page is not done
 * yet: the listener always gets the empty status.
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> {
    private final TrackInfoListener listener;

    StreamInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        return StreamInfo.empty();
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        listener.onTrackInfo(streamInfo);
    }
}
