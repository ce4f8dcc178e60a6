package com.mivorio.dev86290.app252984;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, reconciles this activity's playlist with the one the audio service already holds.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Podcast4560 podcast;

    AudioServiceConnection(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((LocalBinder) iBinder).getService();
        this.podcast.serviceBound = true;
        Podcast4560.access$3000();
        Playlist serviceList;
        // Without a local playlist there is nothing to hand over, so only the options menu is
        // refreshed.
        if (this.podcast.playlist == null || this.podcast.audioService == null) {
            this.podcast.invalidateOptionsMenu();
            return;
        }
        serviceList = this.podcast.audioService.getPlaylist();
        // A service with no playlist or an empty one takes over this activity's playlist.
        if (serviceList == null || serviceList.size() == 0) {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.refresh();
            this.podcast.audioService.setUseCache(Podcast4560.access$4000());
        } else if (this.podcast.playlist.isEquivalent(serviceList)) {
            this.podcast.playlist = serviceList;
            this.podcast.audioService.refresh();
            this.podcast.audioService.setUseCache(Podcast4560.access$4000());
            Podcast4560.access$4000();
            PlaylistAdapter podcastAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
            if (podcastAdapter != null) {
                podcastAdapter.setPlaylist(serviceList);
            }
        }
        Podcast4560.access$4000();
        Podcast4560.access$5900(this.podcast);
        if (this.podcast.pendingScrollToPlaying) {
            Podcast4560.access$6500(this.podcast);
            Podcast4560.access$6600(this.podcast);
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
