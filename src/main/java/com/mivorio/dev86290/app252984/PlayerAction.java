/*
 * Names the player operations PlayerCommands checks; seeking is the only one.
 */
package com.mivorio.dev86290.app252984;

/**
 * Operations a player may or may not support for the track it holds.
 */
public enum PlayerAction {
    SEEK_TO;
}
