package com.mivorio.dev86290.app252984;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection callbacks for the episode's audio service.
 */
final class EpisodeServiceConnection implements ServiceConnection
{
	/**
	 * Each callback reads and writes this episode's fields directly.
	 */
	final Podcast4560_Episode episode;

	EpisodeServiceConnection(final Podcast4560_Episode episode)
	{
		this.episode = episode;
	}

	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// The binder must be a LocalBinder, or this cast throws ClassCastException.
		final LocalBinder binder = (LocalBinder) service;
		episode.audioService = (AudioService) binder.getService();

		// If the binder hands back no service, the episode stays unbound and nothing else runs.
		if (episode.audioService != null)
		{
			episode.audioServiceBound = true;
			episode.updateSeekBar();

			if (episode.playlist != null)
			{
				// We had a playlist before.
				final Playlist currentPlaylist = episode.audioService.getPlaylist();

				// An absent or empty service playlist is replaced by ours and playback starts.
				if ((currentPlaylist == null) || (currentPlaylist.getItemCount() == 0))
				{
					// Current service
					// has no
					// playlist, so assign ours and start playing
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.startPlayback();
				}
				else if (episode.playlist.isSamePlaylist(currentPlaylist))
				{
					// Equivalent
					// playlist, so just reassign.
					episode.playlist = currentPlaylist;
				}
				else
				{
					// Different playlist.  If the current one
					// isn't playing, assign ours to the service
					// and start playing.
					final PlaybackState state = currentPlaylist.getPlayerState();

					// Only Preparing, Playing and Paused count as busy, so other playback is never
					// interrupted.
					if ((state != PlaybackState.Preparing) &&
						(state != PlaybackState.Playing) &&
						(state != PlaybackState.Paused))
					{
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.startPlayback();
					}
				}

				// Update the menus
				episode.invalidateOptionsMenu();

				// If the service is paused on this episode's current track
				// and the current item has the service's source,
				// start the progress timer.
				if ((episode.audioService != null) &&
					(episode.playlist.getCurrentIndex() == episode.currentTrack) &&
					(episode.audioService.getPlayerState() == PlaybackState.Paused))
				{
					// The progress timer starts only if the service's current source belongs to
					// this item.
					final AudioItem item = episode.playlist.getCurrentItem();

					if ((item != null) && (item.hasSource(episode.audioService.getCurrentSource())))
					{
						episode.startProgressTimer();
					}
				}
			}
			else
			{
				// With no local playlist, attach only to a non-empty service playlist whose player
				// type is 2.
				final Playlist currentPlaylist = episode.audioService.getPlaylist();

				if ((currentPlaylist != null) && (currentPlaylist.getItemCount() > 0) &&
					(episode.audioService.getPlayerType() == 2))
				{
					// This is the fully qualified class name, which is compared with the
					// playlist's originator.
					final String name = episode.getClass().getName();

					// Attach if the playlist has the same class name for its originator or
					// has the same originator name.
					if (name.equals(currentPlaylist.getOriginatorClass()) || name.contains(currentPlaylist.getOriginatorName()))
					{
						// Attach to the current podcast.
						episode.playlist = currentPlaylist;
						// The attached playlist's current track is shown, not currentTrack.
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	/**
	 * Clearing both fields makes the episode code treat the service as gone until it rebinds.
	 */
	public final void onServiceDisconnected(final ComponentName arg0)
	{
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
}
