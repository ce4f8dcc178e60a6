/*
 * Exposes two SQLite tables, channels and items, through content URIs. Every operation first maps
 * the URI to a table, and unknown URIs are rejected. Queries register the URI for change
 * notification, and each insert, update or delete sends a change on that URI so open cursors
 * reload. The database file and both tables are created on first open.
 */
package com.mivorio.dev86290.app252984;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the RSS items and channels of ItemsContract from the database rssfeed.db.
 */
public class RssFeedProvider extends ContentProvider {

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Match codes 1 and 2 are the ones table() turns into table names; any other URI gives
		// NO_MATCH.
		MATCHER.addURI(ItemsContract.AUTHORITY, "items", 1);
		MATCHER.addURI(ItemsContract.AUTHORITY, "channels", 2);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// Version 1 of the database file; the tables are created only when the file does not exist
		// yet.
		helper = new SQLiteOpenHelper(getContext(), "rssfeed.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE rssfeed_channel ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "url TEXT UNIQUE,"
						+ "title TEXT,"
						+ "link TEXT,"
						+ "description TEXT,"
						+ "last_update TEXT"
						+ ");");
				db.execSQL("CREATE TABLE rssfeed_item ("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "channel_id INTEGER,"
						+ "title TEXT,"
						+ "link TEXT,"
						+ "description TEXT,"
						+ "pubdate INTEGER,"
						+ "image TEXT,"
						+ "thumb TEXT,"
						+ "last_update TEXT"
						+ ");");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/**
	 * The table a URI names.
	 */
	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case 1: return "rssfeed_item";
		case 2: return "rssfeed_channel";
		// Every public operation calls this first, so an unknown URI throws
		// IllegalArgumentException before the database is opened.
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// A directory MIME type named after the table, e.g. ".rssfeed_item" for the items URI.
		return "vnd.android.cursor.dir/vnd.com.mivorio.dev86290.app252984." + table(uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor hear the notifyChange calls that insert, update and delete send for the
		// same URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the table URI, e.g. items URI plus "/5".
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		// Observers are notified even when no rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
