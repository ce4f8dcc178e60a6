/*
 * Connects a Podcast4560_Episode to the audio cache service once binding completes. It stores the
 * service and the bound flag on the episode, points the cache at this podcast's file, and restores
 * the current track's cached state. Where the player is not already on this track, it also
 * restores the saved progress, and then it refreshes the menu. On disconnect it clears both
 * fields, so later code sees the cache as absent.
 */
package com.mivorio.dev86290.app252984;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callbacks for the audio cache service.
 */
final class EpisodeCacheConnection implements ServiceConnection
{
	final Podcast4560_Episode episode;

	EpisodeCacheConnection(final Podcast4560_Episode episode)
	{
		this.episode = episode;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// We've bound to the cache service, cast the IBinder and
		// get the service instance
		final LocalBinder binder = (LocalBinder) service;

		episode.audioCache = (AudioCacheService) binder.getService();
		// The bound flag is set before the null check, so it is true even when getService returned
		// null.
		episode.cacheServiceBound = true;

		if (episode.audioCache != null)
		{
			// Switch to this podcast's cache file first, so the state lookups below read from it.
			episode.audioCache.switchCache("Podcast4560_cache.dat");

			if (episode.playlist != null)
			{
				// currentTrack indexes the playlist; when no item comes back, the state and
				// progress restore is skipped, but the menu below is still updated.
				final AudioItem item = episode.playlist.getItem(episode.currentTrack);

				if (item != null)
				{
					episode.refreshState(item.getFileName());

					if (episode.audioService != null)
					{
						// Saved progress is restored only when the service is not already on this
						// exact playlist and track.
						if (!(episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
								(episode.audioService.getCurrentIndex() == episode.currentTrack)))
						{
							episode.updateProgressFrom(item.getFileName());
						}
					}
					else
					{
						// Without a service, saved progress is the only source for the seek bar.
						episode.updateProgressFrom(item.getFileName());
					}
				}

				// Runs whenever a playlist exists, even without an item, so the menu reflects the
				// cache that has just been bound.
				episode.updateMenuItems();
			}
		}
	}

	public final void onServiceDisconnected(final ComponentName arg0)
	{
		episode.cacheServiceBound = false;
		// Cleared together with the flag, so no later call reaches a service that has gone.
		episode.audioCache = null;
	}
}
