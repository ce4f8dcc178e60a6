package com.mivorio.dev86290.app252984;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * This class contains constants for the Entry table.
 * 
 */
public final class EntryColumns implements BaseColumns {

	/**
	 * The content:// style URL for the entries table
	 */
	public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev86290.app252984.provider.YouTubeFeed/entries");

	/**
	 * The content:// style URL for the entries list
	 */
	public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev86290.app252984.provider.YouTubeFeed/entrieslist");

}
