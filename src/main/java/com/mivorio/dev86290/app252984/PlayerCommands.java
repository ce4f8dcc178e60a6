/*
 * Wraps an audio service to answer whether seeking is possible and to pass a seek on to it.
 */
package com.mivorio.dev86290.app252984;

/**
 * What can be done to the track an audio service holds: a live stream cannot seek.
 */
final class PlayerCommands {
    private final AudioService service;

    PlayerCommands(AudioService service) {
        this.service = service;
    }

    /**
     * True only for SEEK_TO, once the service is prepared and holds a track that is not a live
     * stream.
     */
    boolean supports(PlayerAction action) {
        AudioItem item = service.getCurrentItem();
        return action == PlayerAction.SEEK_TO && service.isPrepared() && item != null
                && !item.getTrackType().isLiveStream();
    }

    void seekTo(int millis) {
        service.seekTo(millis);
    }
}
