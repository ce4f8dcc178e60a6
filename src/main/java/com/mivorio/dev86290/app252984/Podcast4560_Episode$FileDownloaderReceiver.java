/*
 * Turns file-downloader broadcasts into progress text, a download progress bar and refreshed menu
 * items on the episode screen. Each handled action takes effect only when its FROM_URI extra
 * equals the file the screen currently shows. Progress events size the bar from the reported byte
 * counts, while cancel and error events hide the bar and set the status.
 */
package com.mivorio.dev86290.app252984;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast4560_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	final Podcast4560_Episode episode;

	public Podcast4560_Episode$FileDownloaderReceiver(Podcast4560_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String uri = intent
					.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");

			if (uri != null && uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				long progressBytes = intent
						.getLongExtra("com.mivorio.dev86290.app252984.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent
						.getLongExtra("com.mivorio.dev86290.app252984.extra.TOTAL_BYTES", 0);

				// A total of 0 means the size is unknown; then only the byte count so far is shown
				// and the bar is left as it is.
				if (totalBytes > 0) {
					episode.setStatusMessage(TimeFormat
							.formatBytesProgress(
									context,
									progressBytes,
									totalBytes,
									context.getString(R.string.downloading_x_of_y_bytesize)));

					// The bar works in the values toKilobytes returns; e.g. if it gives 512 for
					// progress and 2048 for total, the bar shows 512 of 2048.
					int progress = TimeFormat.toKilobytes(progressBytes);
					int total = TimeFormat.toKilobytes(totalBytes);

					// Looked up lazily and kept on the activity, where the cache receiver also
					// uses it.
					if (this.episode.downloadProgress == null) {
						this.episode.downloadProgress = (ProgressBar) this.episode
								.findViewById(R.id.download_progress);
					}
					if (this.episode.downloadProgress != null) {
						this.episode.downloadProgress.setMax(total);
						this.episode.downloadProgress.setProgress(progress);
						// The bar stays visible only while progress is below total, so a finished
						// download (e.g. 2048 of 2048) hides it.
						this.episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE: View.GONE);
					}
				} else {
					episode.setStatusMessage(TimeFormat.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
				}
				// Menus are refreshed on every progress event, so the Download and Cancel items
				// follow the cache state.
				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
			if (uri != null
					&& uri.length() > 0
					&& uri.equals(this.episode.getCurrentFile())) {
				episode.setStatus(CacheState.CANCELLED);
				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = (ProgressBar) this.episode
							.findViewById(R.id.download_progress);
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}

				this.episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev86290.app252984.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FROM_URI");
			if (uri != null && uri.length() > 0
					&& uri.equals(episode.getCurrentFile())) {
				String message = intent
						.getStringExtra("com.mivorio.dev86290.app252984.extra.ERROR_MESSAGE");

				// A non-empty message goes through the error_message format; otherwise the generic
				// ERROR label is shown.
				if (message != null && message.length() > 0) {
					episode.setStatusMessage(context.getString(
							R.string.error_message, message));
				} else {
					episode.setStatus(CacheState.ERROR);
				}

				if (this.episode.downloadProgress == null) {
					this.episode.downloadProgress = (ProgressBar) this.episode
							.findViewById(R.id.download_progress);
				}
				if (this.episode.downloadProgress != null) {
					this.episode.downloadProgress.setVisibility(View.GONE);
				}

				this.episode.updateMenuItems();
			}
		}
	}
}
