/*
 * Binds the cache service into Podcast4560. On connect it selects the activity's cache file and
 * enables caching in the audio service when that service plays the activity's playlist. It also
 * makes the cache service the adapter's state source and starts a cache refresh. On disconnect it
 * clears both bound flags and detaches the adapter.
 */
package com.mivorio.dev86290.app252984;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast4560 podcast;

    CacheServiceConnection(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.cacheService = (AudioCacheService) ((LocalBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        // The cache file is switched before the adapter and the refresh below read from the
        // service.
        this.podcast.cacheService.switchCache("Podcast4560_cache.dat");
        // Caching is turned on only when both services exist and the audio service holds this
        // activity's playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null)) {
            if (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist())) {
                this.podcast.audioService.setUseCache(true);
            }
        }
        PlaylistAdapter podcastAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (podcastAdapter != null) {
            podcastAdapter.setStateSource(this.podcast.cacheService);
        }
        this.podcast.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.cacheServiceBound = false;
        this.podcast.cacheServiceBinding = false;
        PlaylistAdapter podcastAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (podcastAdapter != null) {
            // With a null source the adapter no longer reads states from the disconnected service.
            podcastAdapter.setStateSource(null);
        }
    }
}
