/*
 * Reacts to audio-cache broadcasts for the episode screen it is built with, updating that
 * activity's status text, download progress bar and menu items. Every branch except LOADED first
 * checks that the broadcast's URI or file extra equals episode.getCurrentFile(), so events about
 * other episodes are ignored. The DOWNLOADED and ALREADY_IN_CACHE path also records the new cache
 * state and, when the AUTOPLAY extra is set, starts playback through the audio service. It reads
 * and writes the episode's package-level fields directly, and receives broadcasts only while the
 * activity keeps it registered, from onStart to onStop.
 */
package com.mivorio.dev86290.app252984;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4560_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose fields and methods every branch reads and updates; it is fixed at
	 * construction.
	 */
	final Podcast4560_Episode episode;

	public Podcast4560_Episode$AudioCacheServiceReceiver(Podcast4560_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
			// LOADED only matters for the cache file the activity saves in onStop; loads of any
			// other file name are ignored.
			if (fileName != null && fileName.equals("Podcast4560_cache.dat")) {
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");

			// getCurrentFile() returns an empty string when no item is shown, so the length check
			// keeps an empty URI from ever matching.
			if (uri != null && uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev86290.app252984.AudioCache.broadcast.ALREADY_IN_CACHE"
						.equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");

			if (uri != null && uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				// The progress bar is looked up lazily and kept on the activity, where the
				// download receiver shares it; if the layout lacks it, the hide step is skipped.
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = (ProgressBar) this.episode
							.findViewById(R.id.download_progress);
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}

				this.episode.updateMenuItems();
				// AUTOPLAY defaults to false, so a download started without it only marks the file
				// as DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra(
						"com.mivorio.dev86290.app252984.extra.AUTOPLAY", false);

				if (autoplay) {
					Intent playIntent = new Intent(
							"com.mivorio.dev86290.app252984.audio.action.PLAY",
							null,
							this.episode.getApplicationContext(),
							AudioService.class);
					// The status text is set before the cache entry, so the screen shows PLAYING
					// even when no cache or playlist is available to record it.
					episode.setStatus(CacheState.PLAYING);
					if (uri != null && episode.audioCache != null
							&& episode.playlist != null) {
						// -1 stays when no audio service is bound; then only the cache state
						// changes, otherwise updateItem stores the service's current position
						// along with the state.
						int currentPosition = -1;
						if (episode.audioService != null) {
							currentPosition = episode.audioService
									.getPosition();
						}
						if (currentPosition != -1) {
							episode.audioCache.updateItem(
									uri, currentPosition,
									CacheState.PLAYING);
						} else {
							episode.audioCache.setStatus(
									uri,
									CacheState.PLAYING);
						}
					}

					// The PLAY intent carries the shown track index and player type 2, the same
					// pair startPlayback sends, so the service plays the track this screen shows.
					playIntent.putExtra(
							"com.mivorio.dev86290.app252984.extra.TRACK_INDEX",
							this.episode.currentTrack);
					playIntent
							.putExtra(
									"com.mivorio.dev86290.app252984.extra.PLAYER_TYPE",
									2);

					// startAudioService also binds the service when it is not bound yet.
					episode.startAudioService(playIntent);
				} else {
					// Without autoplay the same cache bookkeeping runs, with DOWNLOADED in place
					// of PLAYING.
					episode.setStatus(CacheState.DOWNLOADED);
					if (uri != null && episode.audioCache != null
							&& episode.playlist != null) {
						int currentPosition = -1;
						if (episode.audioService != null) {
							currentPosition = episode.audioService
									.getPosition();
						}
						if (currentPosition != -1) {
							episode.audioCache.updateItem(
									uri, currentPosition,
									CacheState.DOWNLOADED);
						} else {
							episode.audioCache.setStatus(
									uri,
									CacheState.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				episode.setStatusMessage(context
						.getString(R.string.status_deleted));

				if (this.episode.handler != null) {
					// CacheStateRunnable runs 4.5 seconds later, since the delay is in milliseconds.
					this.episode.handler.postDelayed(
							new CacheStateRunnable(this),
							4500L);
				}

				Toast.makeText(this.episode,
						context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				episode.setStatus(CacheState.CANCELLED);
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.ERROR".equals(action)) {
			// Errors from the cache carry the file under the FILE extra rather than FROM_URI.
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILE");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentFile())) {
				String message = intent
						.getStringExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE");

				// A non-empty message is shown through the error_message format; an empty or
				// missing one falls back to the generic ERROR label.
				if (message != null && message.length() > 0) {
					episode.setStatusMessage(context.getString(
							R.string.error_message, message));
				} else {
					episode.setStatus(CacheState.ERROR);
				}
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev86290.app252984.AudioCache.broadcast.STATUS_CHANGE"
				.equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILE");
			if (uri != null && uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				String status = intent
						.getStringExtra("com.mivorio.dev86290.app252984.extra.STATUS");

				if (status != null) {
					// The STATUS extra must be the name of a CacheState constant, e.g.
					// "DOWNLOADED" maps to CacheState.DOWNLOADED; an unknown name makes valueOf
					// throw IllegalArgumentException.
					CacheState parsedStatus = CacheState
							.valueOf(status);
					episode.setStatus(parsedStatus);
					this.episode.updateMenuItems();
				}
			}
		}
	}
}
