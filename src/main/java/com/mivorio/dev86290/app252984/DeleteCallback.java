/*
 * Holds the service, URI and file path captured when a delete started, and reports the outcome
 * back to AudioCacheService.
 */
package com.mivorio.dev86290.app252984;

/**
 * Runs on the main thread once a cached file has been deleted: the entry is no longer cached and
 * DELETED is announced.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // The cached flag is cleared before the status becomes READY and before DELETED is
            // broadcast.
            service.setCached(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            // A failed delete changes nothing in the entry and only broadcasts an error.
            service.broadcastError();
        }
    }
}
