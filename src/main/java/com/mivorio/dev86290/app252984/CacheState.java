/*
 * Enum that pairs each cache state with a string resource for its label, where 0 means no label.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

/**
 * State of one track in the audio cache, shown on the rows and the episode screen. The names
 * travel in STATUS_CHANGE broadcasts.
 */
public enum CacheState {
    /**
     * The constant names are sent as broadcast text, so renaming a constant changes what receivers
     * get.
     */
    NONE(0),
    QUEUED(R.string.status_queued),
    DOWNLOADING(R.string.status_downloading),
    DOWNLOADED(R.string.status_downloaded),
    PLAYING(R.string.status_playing),
    STREAMING(R.string.status_streaming),
    PAUSED(R.string.status_paused),
    STOPPED(R.string.status_stopped),
    READY(0),
    ERROR(R.string.status_error),
    CANCELLED(R.string.status_cancelled);

    private final int labelResId;

    CacheState(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * "" for NONE and READY, which show no label.
     */
    String getLabel(Context context) {
        return labelResId != 0 ? context.getString(labelResId) : "";
    }
}
