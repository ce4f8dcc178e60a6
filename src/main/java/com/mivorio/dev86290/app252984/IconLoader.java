/*
 * Keeps the icon TypedArray for R.array.activity_000_icons only through a weak reference, next to
 * a handler, an item list, a listener and a thread that runs IconLoadTask. reloadIcons recycles
 * the current array before obtaining a new one from the given resources.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{
	final Handler handler = new Handler();
	final IconLoadTask loaderRunnable = new IconLoadTask(this, (byte) 0);

	WeakReference<Context> contextRef = null;

	WeakReference<TypedArray> iconsRef = null;
	private int iconArrayId = 0;

	final ArrayList<IconItem> items;
	/**
	 * Field initializers run in source order, so loaderRunnable already exists when this thread
	 * wraps it.
	 */
	Thread loaderThread = new Thread(loaderRunnable);
	final IconListener listener;

	IconLoader(final IconListener lst, final Context context)
	{
		listener = lst;

		items = new ArrayList<>();
		iconArrayId = R.array.activity_000_icons;

		contextRef = new WeakReference<>(context);
		final Resources res = context.getResources();

		if (res != null)
		{
			iconsRef = new WeakReference<>(res.obtainTypedArray(R.array.activity_000_icons));
		}
	}

	public final void recycleIcons()
	{
		if (iconsRef != null)
		{
			final TypedArray ta = iconsRef.get();
			// The weak reference may already be cleared, in which case there is nothing to
			// recycle.
			if (ta != null)
			{
				ta.recycle();
			}
		}
	}

	public final void reloadIcons(final Resources res)
	{
		recycleIcons();

		if (res != null)
		{
			iconsRef = new WeakReference<>(res.obtainTypedArray(iconArrayId));
		}
	}
}
