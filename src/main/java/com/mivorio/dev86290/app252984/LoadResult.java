/*
 * Holds what TrackLoader.load returns: a changed flag, playlist info and the track list.
 */
package com.mivorio.dev86290.app252984;

import java.util.List;

public final class LoadResult {

    public boolean changed;

    public PlaylistInfo playlist;

    public List<AudioItem> tracks;
}
