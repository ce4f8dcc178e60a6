/*
 * Sets the episode's status from the bound audio service when it is playing or paused, and
 * otherwise from the audio cache's state for the episode's current file, before the menu is
 * redrawn.
 */
package com.mivorio.dev86290.app252984;

final class CacheStateRunnable implements Runnable
{

	final Podcast4560_Episode$AudioCacheServiceReceiver receiver;

	CacheStateRunnable(final Podcast4560_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	public void run()
	{
		// When the service is neither playing nor paused and there is no cache, the status keeps
		// its previous value.
		if (receiver.episode.audioService != null)
		{
			if (receiver.episode.audioService.isPlaying() == true)
			{
				receiver.episode.setStatus(CacheState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused() == true)
			{
				receiver.episode.setStatus(CacheState.PAUSED);
			}
			else if (receiver.episode.audioCache != null)
			{
				receiver.episode.setStatus(
					receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
			}
		}
		else if (receiver.episode.audioCache != null)
		{
			receiver.episode.setStatus(
				receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFile()));
		}

		// Always update the menu rendering
		receiver.episode.updateMenuItems();
	}
}
