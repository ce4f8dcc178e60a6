/*
 * States of a playlist's load, expand and save steps, each with cancelled and error outcomes, plus
 * UNKNOWN.
 */
package com.mivorio.dev86290.app252984;

public enum PlaylistLoadState {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN;
}
