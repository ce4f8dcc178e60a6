/*
 * Passes each cache status change on to the service, which broadcasts it.
 */
package com.mivorio.dev86290.app252984;

/**
 * Announces each state change of the service's cache as a STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState state) {
        // Called once per change with the item's uri and its new state.
        service.broadcastStatusChange(uri, state);
    }
}
