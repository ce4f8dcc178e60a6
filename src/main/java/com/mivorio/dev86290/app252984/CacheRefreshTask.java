/*
 * Reconciles each playlist item's cache-service entry with the real storage and playback state on
 * a background thread. It then tells the list adapter to redraw if anything changed. With an audio
 * service bound, it also starts downloads for queued items when the network is up, and stops
 * entries that claim to be playing but are not. It marks the current item as streaming, playing or
 * paused. Without an audio service it only clears cached flags whose files are missing. The loops
 * stop early once the task is cancelled, and onPostExecute then skips the redraw.
 */
package com.mivorio.dev86290.app252984;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    final Podcast4560 podcast;

    public CacheRefreshTask(Podcast4560 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Both the playlist and the cache service must exist; otherwise changed stays false and no
        // redraw follows.
        if (this.podcast.playlist != null && this.podcast.cacheService != null) {
            String storageState = Environment.getExternalStorageState();
            boolean externalStorageAvailable;
            // The Environment states "mounted" and "mounted_ro" mean writable and read-only
            // external storage; both allow cached files to be read.
            if ("mounted".equals(storageState) || "mounted_ro".equals(storageState)) {
                externalStorageAvailable = true;
            } else {
                externalStorageAvailable = false;
            }
            boolean networkAvailable = NetworkUtil.isAvailable();
            if (this.podcast.audioService != null) {
                // isPlaying only means the service holds the same playlist as the activity, not
                // that audio is running; when false, comparisons use AudioItem.empty() so no item
                // matches as current.
                boolean isPlaying = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                AudioItem nowPlaying = isPlaying ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.getItemCount();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String currentFile = item.getFileName();
                        boolean itemPlaying = item.isSameAs(nowPlaying);
                        if (this.podcast.cacheService.contains(currentFile)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(currentFile);
                            // An entry marked cached is unmarked when storage is unavailable or
                            // its file is not on storage.
                            if (cacheItem.isCached() && !(externalStorageAvailable && this.podcast.isCachedFileOnStorage(currentFile))) {
                                this.podcast.cacheService.setCached(currentFile, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded only with the network up, only when
                            // downloadable and not local; otherwise they stay queued.
                            if (networkAvailable && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isLocalFile()) {
                                    this.podcast.cacheService.download(item.getFileName(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isPlaying || !itemPlaying)) {
                                this.podcast.cacheService.setStatus(currentFile, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is copied from the service; changed is set on
                        // every such write, so a running item causes a redraw on each refresh. If
                        // the service is neither playing nor paused, the state is left as is.
                        if (isPlaying && itemPlaying) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.cacheService.setStatus(currentFile, CacheState.STREAMING);
                                } else {
                                    this.podcast.cacheService.setStatus(currentFile, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.cacheService.setStatus(currentFile, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service no playback state is known, so only stale cached flags are
                // cleared.
                int count = this.podcast.playlist.getItemCount();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String currentFile = item.getFileName();
                        if (this.podcast.cacheService.contains(currentFile)
                                && this.podcast.cacheService.getItem(currentFile).isCached()
                                && !(externalStorageAvailable && this.podcast.isCachedFileOnStorage(currentFile))) {
                            this.podcast.cacheService.setCached(currentFile, false);
                            changed = true;
                        }
                    }
                }
            }
        } else if (this.podcast.playlist != null) {
            AudioCacheService cacheService = this.podcast.cacheService;
        }
        // The flag is boxed because this AsyncTask uses untyped Object results.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task skips the redraw even if entries were changed.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter podcastAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (podcastAdapter != null) {
                podcastAdapter.notifyDataSetChanged();
            }
        }
    }
}
