/*
 * Shows the configured feed's entries from the YouTube provider and syncs that feed on demand.
 * onCreate finds or creates the feed's channel row by its link, opens a cursor on entrieslist for
 * that channel and starts the first sync; refresh starts a YouTubeSyncTask thread, which calls
 * back onSyncDone on the UI thread. The list follows the provider's change notifications rather
 * than anything onSyncDone does, and syncRunning keeps to one sync at a time.
 */
package com.mivorio.dev86290.app252984;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The YouTube section: the entries of the configured feed (a search, a playlist or a channel's
 * uploads), synced into the YouTube provider on a worker thread. A tapped entry opens its video.
 */
public class Youtube55621 extends SherlockActivity implements AdapterView.OnItemClickListener {
	/**
	 * One instance shared by every Youtube55621.
	 */
	private static NavigationListProvider navigationListProvider = new NavigationListProvider();

	/**
	 * Stays -1 until onCreate reads the screen's position in the navigation list.
	 */
	int listPosition = -1;

	/**
	 * The provider's row for the configured feed.
	 */
	long channelId;

	ListView listView;
	EntryCursorAdapter entryAdapter;
	final RefreshListener refreshListener = new YoutubeRefreshCallback(this);

	/**
	 * True while a sync runs; read and written on the UI thread only.
	 */
	boolean syncRunning = false;

	// Refresh item in the action bar, used to show progress
	private MenuItem refreshMenuItem;

	@Override
	public void onBackPressed() {
		ActivityLifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube55621);

		AnalyticsHelper.setContext(this);
		// The position is looked up by this class's name; it later gives a new channel row its
		// title and picks the selected navigation item.
		listPosition = ActionBarHelper.getListPosition(this, getClass().getName());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, navigationListProvider.isNavigationMode(this, "list"));
			ActionBarHelper.setupNavigationList(this, actionBar, listPosition);
		}

		// The channel row of the configured feed, made on the first visit
		String feedUrl = getString(R.string.Youtube55621_feed_url);
		ContentResolver resolver = getContentResolver();
		// The feed URL is the channel's key: a row whose link matches is reused, otherwise one is
		// inserted with the navigation title.
		Cursor channel = resolver.query(ChannelColumns.CHANNELS_URI, new String[] { ChannelColumns._ID }, "link=?", new String[] { feedUrl }, null);
		if (channel.moveToFirst()) {
			channelId = channel.getLong(0);
		} else {
			ContentValues values = new ContentValues();
			values.put("title", ActionBarHelper.getTitle(this, listPosition));
			values.put("link", feedUrl);
			// parseId reads the id the provider appended to the channels URI.
			channelId = ContentUris.parseId(resolver.insert(ChannelColumns.CHANNELS_URI, values));
		}
		channel.close();

		listView = (ListView) findViewById(R.id.entry_list);
		// A null projection and sort on entrieslist get the provider's list columns, newest
		// pubdate first, so video_id is in every row.
		Cursor entries = resolver.query(EntryColumns.ENTRIES_LIST_URI, null, "channel_id=?", new String[] { String.valueOf(channelId) }, null);
		// The cursor belongs to the adapter from here on and is released in onDestroy.
		entryAdapter = new EntryCursorAdapter(this, entries, listView, R.layout.youtube_entry_row);
		listView.setAdapter(entryAdapter);
		listView.setOnItemClickListener(this);

		ActivityLifecycleHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPlacement.NONE, false);

		AdLoader.load(this);

		// The first sync asks for no progress on the refresh item, which may not exist yet since
		// the menu is built later.
		refresh(false);
	}

	/**
	 * Starts a sync of the configured feed unless one is running; showProgress puts the progress on
	 * the refresh item.
	 */
	void refresh(boolean showProgress) {
		// A second request during a sync is dropped, not queued.
		if (syncRunning) {
			return;
		}
		syncRunning = true;
		// Progress is shown only if asked and the menu already exists.
		if (showProgress && (refreshMenuItem != null)) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		// The URL and channelId are read now, on the UI thread, and passed to the worker.
		new Thread(new YouTubeSyncTask(this, getString(R.string.Youtube55621_feed_url), channelId)).start();
	}

	/**
	 * The end of a sync, on the UI thread: the list has followed the provider; a failure shows the
	 * fetcher's error message.
	 */
	void onSyncDone(YouTubeFeedFetcher fetcher, boolean synced) {
		// Cleared on the UI thread, where refresh also reads it, so no lock is needed.
		syncRunning = false;
		if (refreshMenuItem != null) {
			// A null action view puts the refresh icon back.
			refreshMenuItem.setActionView(null);
		}
		if (!synced) {
			// On failure the list keeps the rows already stored; only the message appears.
			Toast.makeText(this, fetcher.errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's cursor is moved to the tapped row.
		Cursor entry = (Cursor) entryAdapter.getItem(position);
		String videoId = entry.getString(entry.getColumnIndexOrThrow("video_id"));
		// The video id is appended to the youtube_watch_url string as is, so that string must end
		// where an id can follow.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_watch_url) + videoId)));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 0 is the shared web note from WebDialogs.
		case 0: dialog = WebDialogs.createDialog(this); break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.youtube_options_menu, menu);

		ActionBarHelper.addMenuItems(inflater, menu);

		// Kept so refresh and onSyncDone can swap the progress view in and out.
		refreshMenuItem = menu.findItem(R.id.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		// The refresh item goes through refreshListener, and the click counts as handled whatever
		// that listener does.
		case R.id.refresh: handled = true; refreshListener.onRefresh(); break;
		default:
			// Items ActionBarHelper added are tried before the superclass.
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHooks.onDestroy(this);
		// Closes the entries cursor
		entryAdapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifecycleHooks.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHooks.onStart(this);
		// Runs on every start, not only in onCreate, so the item is set again when the screen
		// comes back.
		ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), listPosition);
		AnalyticsHelper.activityStart(this, "YouTube");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHooks.onStop(this);
		AnalyticsHelper.activityStop(this);
	}
}
