/*
 * Content provider over two tables, entries and channels, reached by three URIs of one authority.
 * The two entry URIs share a table and a change URI; entrieslist only fills in a default
 * projection and sort. Inserts stamp last_update, replace a channel on conflict and turn a
 * repeated channel and video pair into an update, and every write announces a change so open
 * cursors re-query.
 */
package com.mivorio.dev86290.app252984;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The YouTube feed cache: channels and their entries, kept in YouTubeFeedDatabaseHelper's database.
 * A re-synced video updates its row instead of adding another.
 */
public final class YouTubeFeedProvider extends ContentProvider {

	/**
	 * Matches only the three bare paths below; a URI with an appended id matches nothing.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int ENTRIES = 1;
	private static final int ENTRIES_LIST = 2;
	private static final int CHANNELS = 3;

	/**
	 * The columns of the entries list.
	 */
	private static final String[] LIST_COLUMNS = { EntryColumns._ID, "video_id", "title", "description", "pubdate", "thumb" };

	static {
		// URIs of any other authority match nothing and are rejected by table().
		matcher.addURI("com.mivorio.dev86290.app252984.provider.YouTubeFeed", "entries", ENTRIES);
		matcher.addURI("com.mivorio.dev86290.app252984.provider.YouTubeFeed", "entrieslist", ENTRIES_LIST);
		matcher.addURI("com.mivorio.dev86290.app252984.provider.YouTubeFeed", "channels", CHANNELS);
	}

	private YouTubeFeedDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// The helper prunes old entries as it opens the database.
		dbHelper = new YouTubeFeedDatabaseHelper(getContext());
		return true;
	}

	/**
	 * The table of a URI.
	 */
	private static String table(Uri uri) {
		// Picks the table from the matched code; both entry codes read and write
		// youtubefeed_entry.
		switch (matcher.match(uri)) {
		case ENTRIES:
		case ENTRIES_LIST:
			return "youtubefeed_entry";
		case CHANNELS:
			return "youtubefeed_channel";
		default:
			// Any unmatched URI, including one with an appended id such as entries/42, throws here
			// before the database is touched.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * The URI the changes of a table are announced on; both entry URIs share one.
	 */
	private static Uri changeUri(Uri uri) {
		// Unmatched URIs would fall to the entries URI here, but every public method calls table()
		// first, which throws for them.
		return matcher.match(uri) == CHANNELS ? ChannelColumns.CHANNELS_URI : EntryColumns.ENTRIES_URI;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The entries list gives the list's columns, newest first, unless told otherwise.
		if (matcher.match(uri) == ENTRIES_LIST) {
			// Defaults apply only to entrieslist and only where the caller passed null; the plain
			// entries URI returns every column in table order with no sort.
			if (projection == null) {
				projection = LIST_COLUMNS;
			}
			if (sortOrder == null) {
				sortOrder = "pubdate DESC";
			}
		}
		// No grouping or having; selection and its arguments pass straight to SQLite.
		Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Registered on the shared change URI, so an insert through entries also refreshes a
		// cursor opened on entrieslist.
		cursor.setNotificationUri(getContext().getContentResolver(), changeUri(uri));
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No URI has a MIME type here.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = table(uri);
		// Works on a copy, so the caller's values never gain last_update or has_been_read.
		values = new ContentValues(values);
		values.put("last_update", DateFormatter.getCurrentDate());
		long id;
		if (matcher.match(uri) == CHANNELS) {
			// A channel whose title is taken by an old link replaces it.
			id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			// One row per channel and video: a known video is updated in place.
			String[] key = { values.getAsString("channel_id"), values.getAsString("video_id") };
			// The lookup uses both ids, so the same video under two channels stays two rows.
			Cursor known = db.query(table, new String[] { EntryColumns._ID }, "channel_id=? AND video_id=?", key, null, null, null);
			try {
				if (known.moveToFirst()) {
					id = known.getLong(0);
					// The update leaves has_been_read as stored, so a re-sync never marks a read
					// video unread.
					db.update(table, values, EntryColumns._ID + "=?", new String[] { String.valueOf(id) });
				} else {
					// Only a newly inserted entry starts unread.
					values.put("has_been_read", Boolean.FALSE);
					id = db.insert(table, null, values);
				}
			} finally {
				known.close();
			}
		}
		// SQLite's insert returns -1 on failure; then null comes back and no change is announced.
		// On the update path id is the existing row's id.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(changeUri(uri), null);
		// The returned URI is the request URI with the row id appended, e.g. entries plus 42; the
		// matcher here does not accept it back.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The change is announced even when nothing was deleted.
		int count = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(changeUri(uri), null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// As in delete, the change goes out whatever the count, and updates get no last_update
		// stamp.
		int count = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(changeUri(uri), null);
		return count;
	}
}
