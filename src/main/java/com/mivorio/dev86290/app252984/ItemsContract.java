/*
 * Shared names for the feed store: the provider authority, one URI for each table, and the column
 * names that the writer and the adapters use, so that reads and writes agree.
 */
package com.mivorio.dev86290.app252984;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants of the RSS feed store that RssFeedProvider serves: the items table and the channels table.
 */
public final class ItemsContract implements BaseColumns {

	/**
	 * Must match the authority declared for the provider in the manifest, or resolver calls on
	 * these URIs find no provider.
	 */
	public static final String AUTHORITY = "com.mivorio.dev86290.app252984.provider.RssFeed";

	/**
	 * The content:// style URL for the items table
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

	/**
	 * The content:// style URL for the channels table
	 */
	public static final Uri CHANNELS_URI = Uri.parse("content://" + AUTHORITY + "/channels");

	// Columns of both tables
	public static final String TITLE = "title";
	/**
	 * Within a channel, FeedWriter finds an existing item by this column.
	 */
	public static final String LINK = "link";
	public static final String DESCRIPTION = "description";
	/**
	 * When the row was last written, as DateFormatter.getCurrentDate gives it.
	 */
	public static final String LAST_UPDATE = "last_update";

	// Columns of the items table
	public static final String CHANNEL_ID = "channel_id";
	/**
	 * Publication time in milliseconds, null when the feed gives none that can be read.
	 */
	public static final String PUBDATE = "pubdate";
	/**
	 * Filled only when the writer stores media; PhotoFeedAdapter shows THUMB and falls back to
	 * IMAGE.
	 */
	public static final String IMAGE = "image";
	public static final String THUMB = "thumb";

	// Columns of the channels table
	/**
	 * The feed's address.
	 */
	public static final String URL = "url";
}
