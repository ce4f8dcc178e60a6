package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

/**
 * YouTubeFeedDatabaseHelper manages the SQL creation and version of the local database cache
 * and its structure.
 * 
 */
/*package*/ final class YouTubeFeedDatabaseHelper extends SQLiteOpenHelper {
	  Context context;
	  
	  /**
	   * Class constructor.
	   * 
	   * @param ctx the application context
	   */
	  YouTubeFeedDatabaseHelper(Context ctx) {
		  // Version 1. Raising it runs onUpgrade, which drops both tables and clears the image
		  // cache.
		  super(ctx, "youtubefeed.db", null, 1);
		  // context is set before pruning, whose first open may run onUpgrade, which reads it.
		  context = ctx;
		  
		  // Prune old entries (performed at initialization)
		  pruneOldEntries(ctx);
	  }
	  
	  
	  /**
	   * Remove old entries from channels that have more than 200 entries,
	   * keeping the newest 100.
	   * 
	   * @param ctx the application context
	   */
	  private void pruneOldEntries(Context ctx) {
		  // Opening the writable database also runs onCreate on first use, so both tables exist
		  // for the queries below.
		  SQLiteDatabase writableDb = this.getWritableDatabase();
		  Cursor channelCursor = writableDb.rawQuery("SELECT * FROM youtubefeed_channel", null);
		  Cursor entryCursor = null;
		  if(channelCursor != null) {
			  if(channelCursor.moveToFirst()) {
				  do {
					  // Column 0 is _id, given the CREATE TABLE column order.
					  long channelId = channelCursor.getLong(0);
					  SQLiteStatement statement = writableDb.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + channelId);
					  long count = statement.simpleQueryForLong();
					  statement.close();
					  // Trims only channels with more than 200 rows and keeps the newest 100 by
					  // pubdate text order; 250 rows lose 150. LIMIT -1 OFFSET 100 selects every
					  // row after the first 100.
					  if(count > 200) {
						  if(entryCursor != null) {
							  entryCursor.close();
						  }
						  entryCursor = writableDb.rawQuery("SELECT * FROM youtubefeed_entry"
								  + " WHERE _id in( " +
								  "SELECT _id" 
								  + " FROM youtubefeed_entry"
								  + " WHERE channel_id=" + channelId
								  + " ORDER BY pubdate"
								  + " DESC LIMIT -1 OFFSET 100)", null);

						  // Thumbnails of the rows about to go are evicted from Picasso first. The
						  // DELETE subquery must match this one exactly.
						  if(entryCursor.moveToFirst()) {
							  do {
								  int thumbNailColumn = entryCursor.getColumnIndex("thumb");
								  if(thumbNailColumn != -1) {
									  String thumbnail = entryCursor.getString(thumbNailColumn);
									  Picasso.with(ctx).invalidate(thumbnail); 
								  }
							  } while(entryCursor.moveToNext());
						  }
						  writableDb.execSQL("DELETE FROM youtubefeed_entry"
								  + " WHERE _id in( " +
								  "SELECT _id" 
								  + " FROM youtubefeed_entry"
								  + " WHERE channel_id=" + channelId
								  + " ORDER BY pubdate"
								  + " DESC LIMIT -1 OFFSET 100)");
					  } 
				  } while(channelCursor.moveToNext());
			  }
		  }

		  if(channelCursor != null) {
			  channelCursor.close();
		  }
		  if(entryCursor != null) {
			  entryCursor.close();
		  }
	  }
	  

	  @Override
	  public void onCreate(SQLiteDatabase db) {
		  // Channel title and link are UNIQUE, so a duplicate insert fails.
		  db.execSQL("CREATE TABLE youtubefeed_channel ("
				  + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				  + "title TEXT UNIQUE,"
				  + "link TEXT UNIQUE,"
				  + "last_update TEXT"
				  + ");");

		  db.execSQL("CREATE TABLE youtubefeed_entry ("
				  + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				  + "channel_id INTEGER,"
				  + "title TEXT,"
				  + "video_id TEXT,"
				  + "description TEXT,"
				  + "pubdate TEXT,"
				  + "thumb TEXT,"
				  + "has_been_read boolean,"
				  + "last_update TEXT"
				  + ");");
		  
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    // assert that currently there is only one database version '1'.
		    assert newVersion == 1;
		    // Nothing to do when staying on version 1.
		    if((newVersion == 1) && (oldVersion > 0) && (oldVersion <= 1)) {
		    	return;
		    }
			Log.w("YouTubeFeedProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + "which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
			db.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
			PicassoTools.clearCache(Picasso.with(context));
			onCreate(db);
	  }

	}
