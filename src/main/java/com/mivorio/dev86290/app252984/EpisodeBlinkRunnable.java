/*
 * Makes an episode's current-time label blink by switching its visibility on each run. The on/off
 * state lives in the episode's showTimeNext flag, so posting this runnable again and again drives
 * the blink.
 */
package com.mivorio.dev86290.app252984;

import android.view.View;

/**
 * Each run toggles the visibility of currentTimeText, which makes the time blink.
 */
final class EpisodeBlinkRunnable implements Runnable
{
	final Podcast4560_Episode episode;

	EpisodeBlinkRunnable(final Podcast4560_Episode episode)
	{
		this.episode = episode;
	}

	public final void run()
	{
		// While the label is missing the flag is left alone, so blinking picks up in the same
		// phase once a label exists.
		if (episode.currentTimeText != null)
		{
			if (episode.showTimeNext)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			// Flip the flag so the next run does the opposite.
			episode.showTimeNext = !episode.showTimeNext;
		}
	}
}
