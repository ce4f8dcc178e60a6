/*
 * Fills dashboard rows from a string array and loads their icons lazily. A row with no icon yet
 * queues an IconItem on the loader's shared list, under that list's lock, and starts the loader
 * thread the first time. IconLoader reports back through onIconLoaded, which stores the drawable
 * by row index. refresh reloads the icons and redraws the list, and release recycles the icons.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the dashboard: a title from activity_000_titles and its icon from activity_000_icons, loaded
 * off the UI thread by IconLoader.
 */
public final class ClassListAdapter extends BaseAdapter implements IconListener
{
	private final LayoutInflater inflater;
	private final String[] titles;
	private final Drawable[] icons;
	private final IconLoader iconLoader;

	public ClassListAdapter(final Dashboard_000 context)
	{
		inflater = LayoutInflater.from(context);
		titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// One slot per title, each null until it is loaded; a null slot is what makes getView
		// queue a load.
		icons = new Drawable[titles.length];
		iconLoader = new IconLoader(this, context);
	}

	@Override
	public final int getCount()
	{
		return titles.length;
	}

	@Override
	public final Object getItem(final int position)
	{
		return titles[position];
	}

	@Override
	public final long getItemId(final int position)
	{
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// A recycled convertView keeps its old image and tag, so both are set again on every call.
		final View row = convertView != null ? convertView : inflater.inflate(R.layout.dashboard_000_row, parent, false);
		((TextView) row.findViewById(R.id.title)).setText(titles[position]);
		final ImageView iconView = (ImageView) row.findViewById(R.id.icon);
		iconView.setImageDrawable(icons[position]);
		// The view is tagged with its row, so a late icon for a recycled view is dropped.
		iconView.setTag(position);
		if (icons[position] == null)
		{
			// Checking for NEW and starting the thread under the same lock keeps concurrent calls
			// from starting it twice, which Thread.start would reject.
			synchronized (iconLoader.items)
			{
				iconLoader.items.add(new IconItem(position, new ImageViewCallback(iconView, position)));
				if (iconLoader.loaderThread.getState() == Thread.State.NEW)
				{
					iconLoader.loaderThread.start();
				}
			}
		}
		return row;
	}

	@Override
	public final void onIconLoaded(final int index, final Drawable icon)
	{
		// Only stores the icon, so a later getView for that row shows it without queueing another
		// load.
		icons[index] = icon;
	}

	public final void refresh(final Context context)
	{
		iconLoader.reloadIcons(context.getResources());
		notifyDataSetChanged();
	}

	public final void release()
	{
		iconLoader.recycleIcons();
	}
}
