/*
 * Names the player states; a Playlist holds one, starting as Stopped.
 */
package com.mivorio.dev86290.app252984;

/**
 * State of the audio player. The names travel in broadcasts and are read back with valueOf.
 */
public enum PlaybackState {
    Playing,
    Paused,
    Stopped,
    Preparing;
}
