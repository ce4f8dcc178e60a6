/*
 * Base cursor adapter for feed screens. Every row view is inflated from the one layout given at
 * construction, subclasses fill the rows in bindView, and getItemString reads a single column of a
 * row by its position.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter over a channel's items (ItemsContract), each row inflated from one layout. It follows the
 * items as RssService writes them.
 */
abstract class FeedAdapter extends CursorAdapter {

	private final int layoutRes;

	FeedAdapter(Context context, Cursor cursor, int layoutRes) {
		// Passing true turns on automatic requery, so the adapter reloads when the cursor's data
		// changes.
		super(context, cursor, true);
		this.layoutRes = layoutRes;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the view itself; parent is passed only
		// so the layout's parameters apply.
		return LayoutInflater.from(context).inflate(layoutRes, parent, false);
	}

	/**
	 * A column of the item at a position, or null.
	 */
	final String getItemString(int position, String column) {
		Cursor cursor = (Cursor) getItem(position);
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column instead of
		// returning -1.
		return cursor == null ? null : cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
}
