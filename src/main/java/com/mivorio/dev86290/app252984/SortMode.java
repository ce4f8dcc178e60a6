/*
 * The one track order available: the order in which the tracks were packaged.
 */
package com.mivorio.dev86290.app252984;

/**
 * Order of a playlist's tracks; MANUAL keeps the packaged order.
 */
public enum SortMode {
    MANUAL;
}
