/*
 * While the audio service is playing or paused, copies its position into the episode's seek bar
 * and current-time text, and reposts the updater each second during playback.
 */
package com.mivorio.dev86290.app252984;

final class ProgressUpdateRunnable implements Runnable
{
	final Podcast4560_Episode episode;

	ProgressUpdateRunnable(final Podcast4560_Episode episode)
	{
		this.episode = episode;
	}

	public void run()
	{
		if ((episode.seekBar != null) && (episode.audioService != null) &&
			((episode.audioService.isPlaying() == true) || (episode.audioService.isPaused() == true)))
		{
			final boolean correctPlaylist = ((episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			// Progress is applied only when the playlists match and the service index equals the
			// episode's track, so another track's position never moves this seek bar.
			final boolean correctTrack = ((correctPlaylist == true) && (episode.audioService.getCurrentIndex() == episode.currentTrack));

			if (correctTrack)
			{
				final int progress = episode.audioService.getPosition();

				if (progress > 0)
				{
					episode.seekBar.setProgress(progress);
					episode.setCurrentTime(TimeFormat.formatMillis(progress));
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}

			// Paused playback is drawn once and not reposted.
			if (episode.audioService.isPlaying() == true)
			{
				// Update the seek bar again in a bit.
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}
