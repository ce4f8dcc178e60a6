/*
 * Callback that receives app entries and track entries together in one call.
 */
package com.mivorio.dev86290.app252984;

import java.util.List;

public interface ResultListener {
    void onResults(List<AppEntry> apps, List<TrackEntry> tracks);
}
