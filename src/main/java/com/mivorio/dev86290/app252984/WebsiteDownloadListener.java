/*
 * Turns a WebView download into a DownloadManager request for the public Downloads folder, using
 * the page's MIME type and user agent. Nothing is kept after enqueue, so progress and completion
 * are left to the system notification.
 */
package com.mivorio.dev86290.app252984;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Download listener of the website screens: a linked file goes to Android's DownloadManager.
 */
class WebsiteDownloadListener implements DownloadListener {
	private final Context context;

	WebsiteDownloadListener(Context ctx) {
		context = ctx;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimetype);
		// Sends the WebView's user agent so the server sees the same client that showed the page.
		request.addRequestHeader("User-Agent", userAgent);
		// The notification stays after the download ends, so the user can open the file from it.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// URLUtil.guessFileName tries Content-Disposition, then the URL's last segment, and adds
		// an extension from the MIME type.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
