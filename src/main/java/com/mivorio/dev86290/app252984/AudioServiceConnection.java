/*
 * Binds the audio service into the Podcast4560 activity and reconciles the two playlists. Once
 * connected it stores the service and compares lists. A service with no list is given the
 * activity's playlist. A service holding the same playlist has its list adopted, so the adapter
 * shows the live playback state. Afterwards it refreshes cache state, performs any deferred scroll
 * to the playing item, and rebuilds the options menu.
 */
package com.mivorio.dev86290.app252984;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Podcast4560 podcast;

    AudioServiceConnection(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((LocalBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        Playlist serviceList;
        // When either is null there is nothing to reconcile, but the menu is still invalidated so
        // it reflects the bound state.
        if (this.podcast.playlist == null || this.podcast.audioService == null) {
            this.podcast.invalidateOptionsMenu();
            return;
        }
        serviceList = this.podcast.audioService.getPlaylist();
        if (serviceList == null || serviceList.getItemCount() == 0) {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.updatePlaylist();
            this.podcast.audioService.setUseCache(Podcast4560.downloadMenuEnabled);
        } else if (this.podcast.playlist.isSamePlaylist(serviceList)) {
            // Adopting the service's instance makes later index reads, such as the scroll below,
            // match what the service plays.
            this.podcast.playlist = serviceList;
            this.podcast.audioService.updatePlaylist();
            this.podcast.audioService.setUseCache(Podcast4560.downloadMenuEnabled);
            PlaylistAdapter podcastAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
            if (podcastAdapter != null) {
                podcastAdapter.setPlaylist(serviceList);
            }
        }
        this.podcast.refreshCacheState();
        // The flag is consumed here, so a later reconnection does not scroll again.
        if (this.podcast.pendingScrollToPlaying) {
            this.podcast.getListView().setSelection(this.podcast.playlist.getCurrentIndex());
            this.podcast.pendingScrollToPlaying = false;
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
