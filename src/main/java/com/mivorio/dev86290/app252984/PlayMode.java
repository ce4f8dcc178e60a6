/*
 * Names the two ways an uncached episode is played; PodcastPreferences stores the choice by name.
 */
package com.mivorio.dev86290.app252984;

/**
 * How an episode that is not in the cache is played: streamed, or downloaded first and then played.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD;
}
