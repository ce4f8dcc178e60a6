/*
 * Empties IconLoader's shared queue, taking items under its lock and loading each icon outside the
 * lock from a weakly held TypedArray, then posting delivery to IconLoader's handler. When the
 * queue is empty it puts a fresh, unstarted thread in loaderThread and ends, because a finished
 * Thread cannot be started again.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Runs on IconLoader's thread: loads the queued icons one by one and hands each to its callback and to
 * the listener on the UI thread.
 */
final class IconLoadTask implements Runnable
{
	private final IconLoader loader;

	IconLoadTask(final IconLoader iconLoader, final byte marker)
	{
		loader = iconLoader;
	}

	@Override
	public final void run()
	{
		while (true)
		{
			final IconItem item;
			synchronized (loader.items)
			{
				if (loader.items.isEmpty())
				{
					// A fresh thread waits for the next icons, so ClassListAdapter starts it under this lock.
					loader.loaderThread = new Thread(loader.loaderRunnable);
					return;
				}
				// Items are served in the order they were queued.
				item = loader.items.remove(0);
			}
			TypedArray ta = loader.iconsRef == null ? null : loader.iconsRef.get();
			final Context context = loader.contextRef.get();
			// If the context has been collected too, the array cannot be rebuilt and the item is
			// dropped without a callback.
			if (ta == null && context != null)
			{
				// The array is held weakly and may have been collected: it is obtained again.
				loader.reloadIcons(context.getResources());
				ta = loader.iconsRef.get();
			}
			if (ta != null)
			{
				// The drawable is loaded on this thread; only delivering it is posted to the UI
				// thread.
				final Drawable icon = ta.getDrawable(item.index);
				loader.handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						item.callback.onDrawableLoaded(icon);
						loader.listener.onIconLoaded(item.index, icon);
					}
				});
			}
		}
	}
}
