/*
 * End-of-track behaviour choices for playback.
 */
package com.mivorio.dev86290.app252984;

/**
 * What happens at the end of a track: stop after the last one, repeat the track, or wrap around.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
