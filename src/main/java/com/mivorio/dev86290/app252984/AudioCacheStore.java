/*
 * The contract the cache map implements so callers work by URI. Setters add or update an entry,
 * getters report a track's status, progress, path and cached flag, and setListener installs the
 * one observer of status changes.
 */
package com.mivorio.dev86290.app252984;

/**
 * The audio cache as the screens and services see it, keyed by track URI.
 */
public interface AudioCacheStore {
    CacheItem getItem(String uri);

    String getCacheDirectory();

    void setListener(CacheListener listener);

    void setProgress(String uri, int progress);

    void updateItem(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    void setCached(String uri, boolean cached);

    boolean contains(String uri);

    boolean isCached(String uri);

    /**
     * Saved playing position in milliseconds, -1 when none.
     */
    int getProgress(String uri);

    CacheState getStatus(String uri);

    String getFilePath(String uri);

    String getFileName(String uri);

    /**
     * Joins getCacheDirectory with getFileName; getFileName alone gives only the bare name.
     */
    String createFilePath(String uri);
}
