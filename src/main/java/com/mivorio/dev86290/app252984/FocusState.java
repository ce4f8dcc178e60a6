/*
 * Three focus states: full focus, lost outright, or lost with lowered-volume playback allowed.
 */
package com.mivorio.dev86290.app252984;

/**
 * Audio focus held by the player service.
 */
public enum FocusState {
    Focused,
    NoFocusNoDuck,
    NoFocusCanDuck;
}
