/*
 * Forwards every click on the attached view to the episode's pausePlayback, whatever view was
 * clicked.
 */
package com.mivorio.dev86290.app252984;

import android.view.View;

/** Handler for pause button clicks. */
final class ControlClickListener implements View.OnClickListener
{
	final Podcast4560_Episode episode;

	private ControlClickListener(final Podcast4560_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored.
	 */
	ControlClickListener(final Podcast4560_Episode episode, final byte b)
	{
		this(episode);
	}

	public final void onClick(final View v)
	{
		episode.pausePlayback();
	}
}
