/*
 * Second receiver of each loaded icon, called right after the queued item's own callback.
 */
package com.mivorio.dev86290.app252984;

import android.graphics.drawable.Drawable;

/**
 * Told on the UI thread when IconLoader has loaded the icon at an index of the icons array.
 */
public interface IconListener
{
	void onIconLoaded(int index, Drawable icon);
}
