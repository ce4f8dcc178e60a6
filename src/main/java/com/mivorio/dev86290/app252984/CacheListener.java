/*
 * Single callback that the cache calls with a track's URI and its new state.
 */
package com.mivorio.dev86290.app252984;

/**
 * Told of every state change in an audio cache.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState state);
}
