/*
 * Names the two advance orders; a playlist keeps one and saves it by name in its JSON.
 */
package com.mivorio.dev86290.app252984;

/**
 * Order in which a playlist advances.
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE;
}
