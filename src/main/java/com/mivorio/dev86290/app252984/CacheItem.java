/*
 * Plain holder filled by the audio cache, whose fields default to an empty path, progress -1, NONE
 * and not cached.
 */
package com.mivorio.dev86290.app252984;

/**
 * One track's entry in the audio cache: where its file is, whether it is there, how far it was
 * played and its state.
 */
public class CacheItem {
    /**
     * Every empty() call returns this same instance, so a change to it shows in all of them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    String path = "";
    int progress = -1;
    CacheState state = CacheState.NONE;
    boolean cached;

    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return cached;
    }

    CacheState getState() {
        return state;
    }
}
