/*
 * Callback that takes the stream status read by StreamInfoTask.
 */
package com.mivorio.dev86290.app252984;

/**
 * Receives a live stream's status on the main thread.
 */
public interface TrackInfoListener {
    void onTrackInfo(StreamInfo streamInfo);
}
