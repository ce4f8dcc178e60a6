/*
 * On creation the screen finds or creates its channel row, queries that channel's items newest
 * first into the subclass's adapter, registers for the refresh broadcasts and then starts a
 * refresh. The broadcasts drive the refreshing flag: a start turns the refresh item into a
 * progress wheel, and an end restores it and calls onFeedReady or onEmptyFeed according to the
 * adapter's count. Lifecycle callbacks pass on to ActivityLifecycleHooks and AnalyticsHelper, and
 * onDestroy undoes the registration and the cursor.
 */
package com.mivorio.dev86290.app252984;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the feed screens. It keeps the screen's channel (getFeedUrl) in RssFeedProvider, has RssService
 * refresh it, shows the refresh in the action bar and hands the channel's items to the adapter the
 * subclass creates. Subclasses set their content view before calling onCreate.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	/**
	 * The receiver listens for both actions with the default category; the STARTING extra, not the
	 * action, decides whether a refresh is running.
	 */
	static final String FEED_STARTING = "com.mivorio.dev86290.app252984.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev86290.app252984.intent.action.FEED_PROCESSED";

	/**
	 * How an opened entry is shown: OPEN_LINK_IN_BROWSER opens its link, the others the detail screen.
	 */
	protected abstract LinkAction getContentMode();

	protected abstract FeedAdapter createFeedAdapter(Cursor cursor);

	/**
	 * Adds the detail screen's photo extras to the intent that opens an entry.
	 */
	protected abstract void addPhotoExtras(Intent detail);

	protected abstract void setFeedAdapter(FeedAdapter adapter);

	protected abstract boolean supportsLongClick();

	protected abstract boolean isReady();

	protected abstract String getFeedUrl();

	protected abstract int getEntryLayoutRes();

	/**
	 * The list the items are shown in, or null when the subclass shows them itself.
	 */
	protected abstract ListView getListView();

	protected abstract FeedAdapter getFeedAdapter();

	protected abstract String getFeedTitle();

	/**
	 * Called when a refresh has ended with no items.
	 */
	protected abstract void onEmptyFeed();

	/**
	 * Called when a refresh has ended with items.
	 */
	protected abstract void onFeedReady();

	protected abstract Class<?> getDetailActivityClass();

	protected abstract Intent createSelfIntent();

	/**
	 * Whether the action bar shows the drop-down list of the sections.
	 */
	protected abstract boolean shouldShowList();

	/**
	 * The screen's row in RssFeedProvider's channels.
	 */
	long channelId = -1;
	/**
	 * Position of this screen in the action bar's navigation list, looked up by class name.
	 */
	int listPosition = -1;
	/**
	 * Read by showRefreshProgress, which onCreateOptionsMenu also calls because the menu may be
	 * built after a refresh has begun.
	 */
	boolean refreshing = false;
	private MenuItem refreshMenuItem;

	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing STARTING extra reads as false, so any broadcast without it ends the
			// refresh.
			refreshing = intent.getBooleanExtra("STARTING", false);
			showRefreshProgress();
			if (!refreshing) {
				FeedAdapter adapter = getFeedAdapter();
				// A null adapter counts as an empty feed.
				if (adapter != null && adapter.getCount() > 0) {
					onFeedReady();
				} else {
					onEmptyFeed();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.setContext(this);
		setTitle(getFeedTitle());
		listPosition = ActionBarHelper.getListPosition(this, getClass().getName());
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, false, shouldShowList());
			ActionBarHelper.setupNavigationList(this, actionBar, listPosition);
		}

		// The channel must exist before the query, which filters items by its id.
		channelId = findChannel(getFeedUrl());
		// Newest items come first, and _ID breaks ties between equal publication dates.
		Cursor cursor = getContentResolver().query(ItemsContract.CONTENT_URI, null, ItemsContract.CHANNEL_ID + "=?",
				new String[] { String.valueOf(channelId) }, ItemsContract.PUBDATE + " DESC, " + ItemsContract._ID);
		setFeedAdapter(createFeedAdapter(cursor));
		ListView listView = getListView();
		if (listView != null) {
			listView.setAdapter(getFeedAdapter());
		}

		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the refresh below, so the start of that refresh is caught.
		registerReceiver(feedReceiver, filter);

		ActivityLifecycleHooks.onCreate(this, null, AdPlacement.NONE, false);
		AdLoader.load(this);
		refresh();
	}

	/**
	 * The id of the channel row of a feed address, made when there is none yet.
	 */
	private long findChannel(String url) {
		Cursor cursor = getContentResolver().query(ItemsContract.CHANNELS_URI, new String[] { ItemsContract._ID },
				ItemsContract.URL + "=?", new String[] { url }, null);
		try {
			// Only the first row is used if several share the address, and the finally closes the
			// cursor before this return.
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put(ItemsContract.URL, url);
		// A new row is inserted only when the query found none; parseId reads its id from the end
		// of the returned uri.
		return ContentUris.parseId(getContentResolver().insert(ItemsContract.CHANNELS_URI, values));
	}

	/**
	 * Has RssService fetch the feed into the channel. A photo feed (shown on RSSPhotoContentActivity)
	 * takes RssService's photo path.
	 */
	protected void refresh() {
		// Compares classes exactly, so a subclass of RSSPhotoContentActivity does not count as a
		// photo feed.
		boolean photoFeed = RSSPhotoContentActivity.class.equals(getDetailActivityClass());
		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("MEDIA_SUPPORT", photoFeed);
		intent.putExtra("FLICKR_ACTIVITY", photoFeed);
		// Set only for SHOW_YOUTUBE_CONTENT.
		intent.putExtra("YOU_TUBE_FEED", getContentMode() == LinkAction.SHOW_YOUTUBE_CONTENT);
		// The screen shows what the feed holds now.
		intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
		startService(intent);
	}

	/**
	 * Opens the entry at a position, as getContentMode says.
	 */
	protected void openEntry(int position) {
		FeedAdapter adapter = getFeedAdapter();
		// Out-of-range positions and a missing adapter are ignored.
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		String link = adapter.getItemString(position, ItemsContract.LINK);
		if (getContentMode() == LinkAction.OPEN_LINK_IN_BROWSER) {
			openInBrowser(link);
			return;
		}
		Intent detail = new Intent(this, getDetailActivityClass());
		detail.putExtra("TITLE", adapter.getItemString(position, ItemsContract.TITLE));
		detail.putExtra("DESCRIPTION", adapter.getItemString(position, ItemsContract.DESCRIPTION));
		detail.putExtra("LINK", link);
		String image = adapter.getItemString(position, ItemsContract.IMAGE);
		// Falls back to the thumbnail when the item has no full image.
		detail.putExtra("IMAGE", image != null ? image : adapter.getItemString(position, ItemsContract.THUMB));
		// The subclass adds its extras after the common ones, so one with the same key replaces
		// them.
		addPhotoExtras(detail);
		startActivity(detail);
	}

	private void openInBrowser(String link) {
		if (link != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
	}

	/**
	 * Offers the entry's actions: view it, or open its link in the browser.
	 */
	protected void showEntryOptions(final int position) {
		final FeedAdapter adapter = getFeedAdapter();
		// Nothing happens when the subclass does not support long clicks, or when the position is
		// out of range.
		if (!supportsLongClick() || adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		String[] options = { getString(R.string.entry_option_view), getString(R.string.entry_option_browser) };
		new AlertDialog.Builder(this)
			.setTitle(adapter.getItemString(position, ItemsContract.TITLE))
			.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Option 0 is view, matching the order of options above; any other choice
					// opens the link.
					if (which == 0) {
						openEntry(position);
					} else {
						openInBrowser(adapter.getItemString(position, ItemsContract.LINK));
					}
				}
			})
			.show();
	}

	/**
	 * The refresh item turns into a progress wheel while a refresh runs.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			if (refreshing) {
				refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			} else {
				refreshMenuItem.setActionView(null);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarHelper.addMenuItems(getSupportMenuInflater(), menu);
		// Looked up here because the item exists only once the menu is built.
		refreshMenuItem = menu.findItem(R.id.refresh);
		showRefreshProgress();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			refresh();
			return true;
		}
		// Other items go to ActionBarHelper first, and to the base class only when it does not
		// handle them.
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the one WebDialogs builds and prepares; other ids go to the base class.
		return id == 0 ? WebDialogs.createDialog(this) : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			WebDialogs.prepareDialog(dialog);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHooks.onStart(this);
		ActionBarHelper.setSelectedNavigationItem(getSupportActionBar(), listPosition);
		AnalyticsHelper.activityStart(this, getFeedTitle());
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifecycleHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHooks.onStop(this);
		AnalyticsHelper.activityStop(this);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHooks.onDestroy(this);
		// Matches the registration in onCreate, so no broadcast reaches a destroyed screen.
		unregisterReceiver(feedReceiver);
		FeedAdapter adapter = getFeedAdapter();
		if (adapter != null) {
			// Detaches the item cursor from the adapter.
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}
}
