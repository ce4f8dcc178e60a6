package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

// --------------------------------------------------------------------------------------------
// Adapter class for the track list of the active playlist.
// --------------------------------------------------------------------------------------------

/**
 * Implements a list adapter for showing the items concerning the current playlist.
 */
public final class PlaylistAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Playlist playlist;
	private AudioCacheStore stateSource;
	private final int rowLayoutId;
	private boolean showHtml;

	public PlaylistAdapter(final Context context, final Playlist playlist,
		final AudioCacheStore stateSource)
	{
		// Prepare the layout inflator for inflating list item layouts.
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.stateSource = stateSource;
		rowLayoutId = R.layout.podcast_list_row_podcast4560;
	}

	/** Assigns the playlist to the adapter, so a new set of items can be displayed. */
	public final void setPlaylist(final Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/** Assigns the cache state store to the adapter, so a new set of cache indicators can be displayed. */
	public final void setStateSource(final AudioCacheStore stateSource)
	{
		this.stateSource = stateSource;
		notifyDataSetChanged();
	}

	/** Returns the number of items in the playlist. This is the same as the number of rows in the list. */
	public final int getCount()
	{
		// No playlist yields an empty list rather than an error.
		return (playlist != null) ? playlist.getItemCount() : 0;
	}

	/** Returns the playlist item for the selected list item. */
	public final Object getItem(final int position)
	{
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	/** Returns the ID of the item at the selected position. This is just the supplied position - there aren't any IDs per se. */
	public final long getItemId(final int position)
	{
		return position;
	}

	public final boolean hasStableIds()
	{
		return true;
	}

	/** Returns the type of view to display for the item in the specified position. */
	public final int getItemViewType(final int position)
	{
		// All rows use the same layout, so there is just a single type.
		return 0;
	}

	/** Returns the number of view types that can be returned by GetItemViewType. */
	public final int getViewTypeCount()
	{
		// We return one type of view.
		return 1;
	}

	/** Returns the view for the supplied position. */
	public final View getView(final int position, View convertView, final ViewGroup parent)
	{
		RowViewHolder holder;

		// Inflate only when there is no recycled view; the holder in the tag avoids repeated
		// findViewById calls.
		if (convertView == null)
		{
			// attachToRoot is false because the ListView attaches the row itself.
			convertView = inflater.inflate(rowLayoutId, parent, false);

			if (convertView != null)
			{
				holder = new RowViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
				holder.playMarkerView = (ImageView) convertView.findViewById(R.id.play_marker);
				holder.statusView = (TextView) convertView.findViewById(R.id.status);
				holder.dateView = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}
			else
			{
				// No view was inflated, so there is nothing to fill in.
				holder = null;
			}
		}
		else
		{
			// Always assume the view was created by this adapter
			// so the holder is the correct type.
			holder = (RowViewHolder) convertView.getTag();
		}

		// With no holder the row is returned unfilled.
		if ((playlist != null) && (holder != null))
		{
			final AudioItem item = playlist.getItem(position);

			if (item != null)
			{
				if (holder.titleView != null)
				{
					holder.titleView.setText(item.getTitle());
				}

				if (holder.descriptionView != null)
				{
					String time = "";
					String description = "";

					// Get the duration text.
					if (item.getDuration() > 0)
					{
						time = TimeFormat.formatDuration(item.getDuration());
					}

					// Get the description text.
					if (item.getDescription() != null)
					{
						if (showHtml)
						{
							// Html.fromHtml turns the markup into plain text for the row.
							description = Html.fromHtml(item.getDescription()).toString();
						}
						else
						{
							description = item.getDescription();
						}
					}

					// The extra 3 is the " - " separator, e.g. "3:05" and "Intro" give 4 + 5 + 3 =
					// 12.
					final StringBuilder builder = new StringBuilder(time.length() + description.length() + 3);

					// Assign the complete description, which includes the
					// duration (if available) and the custom description
					// (if available).
					builder.append(time);

					// The separator appears only when both parts exist, e.g. "3:05 - Intro",
					// "3:05" or "Intro".
					if (description.length() > 0)
					{
						if (time.length() > 0)
						{
							builder.append(" - ");
						}

						builder.append(description);
					}

					holder.descriptionView.setText(builder);
				}

				if (holder.playMarkerView != null)
				{
					// Any state other than Stopped or Paused, such as Preparing, shows the playing
					// icon.
					if (playlist.isCurrentIndex(position) == true)
					{
						if (playlist.getPlayerState() == PlaybackState.Stopped)
						{
							holder.playMarkerView.setImageResource(R.drawable.indicator_current_track);
						}
						else if (playlist.getPlayerState() == PlaybackState.Paused)
						{
							holder.playMarkerView.setImageResource(R.drawable.indicator_paused);
						}
						else
						{
							holder.playMarkerView.setImageResource(R.drawable.indicator_playing);
						}

						holder.playMarkerView.setVisibility(View.VISIBLE);
					}
					else
					{
						// INVISIBLE keeps the marker's space, so titles stay aligned across rows.
						holder.playMarkerView.setVisibility(View.INVISIBLE); // Not the current item
					}
				}

				// Show the item's date.
				if (holder.dateView != null)
				{
					// The raw date is set first and replaced below when it can be parsed.
					holder.dateView.setText(item.getPubDate());
				}

				if ((item.getPubDate() != null) && (item.getPubDate().length() > 0))
				{
					final Date startDate = DateFormatter.parseDate(item.getPubDate());
					final Date now = new Date();

					if (startDate != null)
					{
						// MINUTE_IN_MILLIS is the smallest unit shown, and FORMAT_ABBREV_RELATIVE
						// gives abbreviated text.
						holder.dateView.setText(DateUtils.getRelativeTimeSpanString(startDate.getTime(), now.getTime(),
							DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
					}
					else
					{
						// An unparseable date falls back to the raw text.
						holder.dateView.setText(item.getPubDate());
					}
				}

				// Render the cache state
				if ((holder.statusView != null) && (stateSource != null))
				{
					final CacheState state = stateSource.getStatus(item.getFileName());

					// Paused shows the saved position, plus a percentage when the duration is
					// known; without a saved position it shows the state label.
					if (state == CacheState.PAUSED)
					{
						final Context context = holder.statusView.getContext();
						final int savedPosition = stateSource.getProgress(item.getFileName());

						if (savedPosition > 0)
						{
							final int duration = item.getDuration();

							if (duration > 0)
							{
								// The millisecond position is reduced to whole seconds, e.g. 90500
								// becomes 90.
								holder.statusView.setText(context.getString(R.string.paused_at_x_with_percent,
									TimeFormat.formatMillis(savedPosition), TimeFormat.formatPercent(savedPosition / 1000, duration)));
							}
							else
							{
								holder.statusView
									.setText(context.getString(R.string.paused_at_x, TimeFormat.formatMillis(savedPosition)));
							}
						}
						else
						{
							holder.statusView.setText(state.getLabel(context));
						}
					}
					else if (state == CacheState.STOPPED)
					{
						final Context context = holder.statusView.getContext();
						final int savedPosition = stateSource.getProgress(item.getFileName());

						if (savedPosition > 0)
						{
							final int duration = item.getDuration();

							if (duration > 0)
							{
								holder.statusView.setText(context.getString(R.string.paused_at_x_with_percent,
									TimeFormat.formatMillis(savedPosition), TimeFormat.formatPercent(savedPosition / 1000, duration)));
							}
							else
							{
								holder.statusView
									.setText(context.getString(R.string.paused_at_x, TimeFormat.formatMillis(savedPosition)));
							}
						}
						else
						{
							holder.statusView.setText("");
						}
					}
					else if ((state == CacheState.READY) || (state == CacheState.ERROR) || (state == CacheState.CANCELLED))
					{
						holder.statusView.setText("");
					}
					else
					{
						// Every other state shows its own label.
						holder.statusView.setText(state.getLabel(holder.statusView.getContext()));
					}
				}
				else if (holder.statusView != null)
				{
					holder.statusView.setText("");
				}
			}
			else
			{
				// Show an error.
				if (holder.titleView != null)
				{
					// The message names the position, e.g. "Error: item 4 is null".
					holder.titleView.setText("Error: item " + position + " is null");
				}

				if (holder.descriptionView != null)
				{
					holder.descriptionView.setText("");
				}
			}
		}

		return convertView;
	}
}
