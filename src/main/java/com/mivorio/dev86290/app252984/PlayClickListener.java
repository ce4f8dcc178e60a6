/*
 * Each click starts the episode's playback in its current play mode, then records an analytics
 * play event.
 */
package com.mivorio.dev86290.app252984;

import android.view.View;

/** Handler for play button clicks. */
final class PlayClickListener implements View.OnClickListener
{
	final Podcast4560_Episode episode;

	private PlayClickListener(final Podcast4560_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored.
	 */
	PlayClickListener(final Podcast4560_Episode episode, final byte b)
	{
		this(episode);
	}

	public final void onClick(final View v)
	{
		episode.startPlayback(episode.playMode);

		AnalyticsHelper.trackEventInternal("Podcast Episode", "Play", "Podcast4560");
	}
}
