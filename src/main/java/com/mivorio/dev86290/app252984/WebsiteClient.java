/*
 * Base web client of the website screens: subclasses only supply setLoading, which onPageStarted
 * and onPageFinished call with true and false. shouldOverrideUrlLoading keeps http, https, asset
 * and file URLs in the WebView and sends every other scheme to an ACTION_VIEW intent started from
 * the stored context.
 */
package com.mivorio.dev86290.app252984;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web client of the website screens: shows the screen's progress while a page loads, and hands links
 * a WebView can't show (mailto:, tel:, market: ...) to the activity that can.
 */
abstract class WebsiteClient extends WebViewClient {
	private final Context context;

	WebsiteClient(Context ctx) {
		context = ctx;
	}

	/**
	 * Shows or hides the screen's progress.
	 */
	abstract void setLoading(boolean loading);

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		setLoading(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		setLoading(false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false tells the WebView to load the URL itself; isNetworkUrl covers http and
		// https.
		if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url) || URLUtil.isFileUrl(url)) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// no app for this link
		}
		// True is returned even when no app took the link, so the WebView does not try to load a
		// scheme it can't show.
		return true;
	}
}
