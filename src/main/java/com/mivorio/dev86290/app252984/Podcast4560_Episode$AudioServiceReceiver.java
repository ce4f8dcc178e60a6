/*
 * Keeps the episode screen's play/pause buttons, seek bar, time text and status in step with
 * broadcasts from the audio service. State changes are applied only when they are for player type
 * 2 and for the very item the screen shows; otherwise the screen is reset to a not-playing look.
 * Position updates are copied into both the seek bar and the cache's stored progress, and a track
 * change reloads the screen through loadTrack.
 */
package com.mivorio.dev86290.app252984;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4560_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast4560_Episode episode;

	public Podcast4560_Episode$AudioServiceReceiver(Podcast4560_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		
		if ("com.mivorio.dev86290.app252984.broadcast.STATE_CHANGED".equals(intentAction)) {
			String stateText = intent
					.getStringExtra("com.mivorio.dev86290.app252984.extra.STATE");

			int playerType = intent
					.getIntExtra("com.mivorio.dev86290.app252984.extra.PLAYER_TYPE",
							0);

			AudioItem reportedItem = intent
					.getParcelableExtra("com.mivorio.dev86290.app252984.extra.CURRENT_ITEM");

			// Any mismatch resets the screen: another player type, no playlist or reported item,
			// the playlist's current index differing from the shown track, or the reported item
			// not being the playlist's current item. For example, the service on track 3 while the
			// screen shows track 5 gives a reset.
			if (playerType != 2
					|| this.episode.playlist == null
					|| reportedItem == null
					|| this.episode.playlist.getCurrentIndex() != this.episode.currentTrack
					|| !reportedItem
							.isSameAs(this.episode.playlist
									.getCurrentItem())) {
				this.episode.resetProgress();
				this.episode.updatePlayPauseButtons(false);
				this.episode.stopProgressTimer();
			} else {
				// stateText must name a PlaybackState constant; otherwise valueOf throws
				// IllegalArgumentException.
				PlaybackState state = PlaybackState.valueOf(stateText);

				this.episode.updatePlayPauseButtons(state == PlaybackState.Playing);

				if (state == PlaybackState.Playing) {
					this.episode.updateSeekBar();
					this.episode.stopProgressTimer();

					// A state the cache holds for the file, e.g. DOWNLOADED, takes precedence;
					// PLAYING is shown only when the cache has none.
					episode.setStatus(this.episode.getStatusOrDefault(
							this.episode.getCurrentFile(),
							CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
					// The progress timer runs only while paused; the other handled states stop it.
					this.episode.startProgressTimer();

					episode.setStatus(CacheState.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					this.episode.resetProgress();
					this.episode.stopProgressTimer();

					episode.setStatus(this.episode.getStatusOrDefault(
							this.episode.getCurrentFile(), CacheState.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					episode.stopProgressTimer();

					if (this.episode.playlist != null) {
						AudioItem item = this.episode.playlist
								.getItem(this.episode.currentTrack);

						// The buffering message is shown only for downloadable items that are not
						// in the cache; cached or non-downloadable items keep their current
						// status.
						if (item != null && item.isDownloadable()) {
							if (this.episode.audioCache == null
									|| !episode.audioCache.isCached(item
											.getFileName())) {
								episode.setStatusMessage(episode
										.getString(R.string.buffering));
							}
						}
					}
				}

				// Once playback begins, updateGotoItem re-checks whether the go-to-current-track
				// action should be visible.
				if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
					this.episode.updateGotoItem();
				}
			}
		} else if ("com.mivorio.dev86290.app252984.broadcast.POSITION_CHANGED"
				.equals(intentAction)) {
			String file = intent
					.getStringExtra("com.mivorio.dev86290.app252984.extra.FILE");

			// isCurrentFile rejects null and empty names, so position updates for other files are
			// dropped.
			if (this.episode.isCurrentFile(file)) {
				int position = intent.getIntExtra(
						"com.mivorio.dev86290.app252984.extra.SEEK_POSITION", 0);

				if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(position);
					// The position is in milliseconds, the unit TimeFormat.formatMillis takes.
					this.episode.setCurrentTime(TimeFormat
							.formatMillis(position));
				}

				if (this.episode.audioCache != null) {
					// Storing the position in the cache lets updateProgressFrom and updateSeekBar
					// restore it later, when the service is not on this track.
					this.episode.audioCache.setProgress(file, position);
				}
			}
		} else if ("com.mivorio.dev86290.app252984.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(intentAction)) {
			// No now-playing text on this screen.
		} else if ("com.mivorio.dev86290.app252984.broadcast.TRACK_CHANGED"
				.equals(intentAction)) {
			int trackIndex = intent.getIntExtra(
					"com.mivorio.dev86290.app252984.extra.TRACK_INDEX", -1);

			// TRACK_INDEX defaults to -1; the screen reloads only when the index differs from the
			// shown track.
			if (trackIndex != this.episode.currentTrack) {
				this.episode.loadTrack(trackIndex);
			}
		} else if ("com.mivorio.dev86290.app252984.broadcast.ERROR".equals(intentAction)) {
			// The error status is shown only while the audio service is bound.
			if (this.episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}
}
