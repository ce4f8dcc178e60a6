/*
 * Runs on a worker thread started by Youtube55621.refresh: it builds a fetcher from the
 * application context, picks the sync method from the feed URL's last path segment, and posts the
 * outcome with the fetcher to onSyncDone on the UI thread. The provider writes happen here, off
 * the UI thread; the screen learns only the boolean and the fetcher.
 */
package com.mivorio.dev86290.app252984;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Syncs the feed URL of the YouTube screen into the provider, with the fetcher's sync method that the
 * URL's last path segment names, and hands the result to the screen on its UI thread.
 */
final class YouTubeSyncTask implements Runnable {
	final Youtube55621 owner;
	final String feedUrl;
	final long channelId;

	YouTubeSyncTask(Youtube55621 yt, String url, long channel) {
		owner = yt;
		feedUrl = url;
		channelId = channel;
	}

	@Override
	public void run() {
		final YouTubeFeedFetcher fetcher = new YouTubeFeedFetcher(owner.getApplicationContext());
		Uri feedLoc = Uri.parse(feedUrl);
		ContentResolver resolver = owner.getContentResolver();
		// The query string is not part of the path, so a URL ending in /playlistItems?part=snippet
		// still gives playlistItems.
		String kind = feedLoc.getLastPathSegment();
		boolean synced;
		if ("search".equals(kind)) {
			synced = fetcher.syncSearchResults(feedLoc, channelId, resolver);
		} else if ("playlistItems".equals(kind)) {
			synced = fetcher.syncPlaylistItems(feedLoc, channelId, resolver);
		} else if ("channels".equals(kind)) {
			synced = fetcher.syncChannelUploads(feedLoc, channelId, resolver);
		} else {
			// Not a feed the fetcher knows
			fetcher.setError(51);
			synced = false;
		}
		// A final copy lets the inner Runnable capture the result.
		final boolean result = synced;
		// The fetcher is made in this run and handed over, so onSyncDone reads the error of this
		// sync only.
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				owner.onSyncDone(fetcher, result);
			}
		});
	}
}
