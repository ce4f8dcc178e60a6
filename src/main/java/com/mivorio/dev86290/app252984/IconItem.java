/*
 * Queue entry that pairs an icon's array index with the callback waiting for its drawable.
 */
package com.mivorio.dev86290.app252984;

/**
 * One icon to load: its index in the icons array and who receives it.
 */
final class IconItem
{
	final int index;
	final DrawableCallback callback;

	IconItem(final int iconIndex, final DrawableCallback cb)
	{
		index = iconIndex;
		callback = cb;
	}
}
