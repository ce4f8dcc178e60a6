/*
 * Plain constants with no fields or behaviour of their own.
 */
package com.mivorio.dev86290.app252984;

/**
 * Why a playlist moves to the next track: the user asked (MANUAL) or the track ended (AUTOMATIC).
 * Repeating one track applies only to AUTOMATIC.
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC;
}
