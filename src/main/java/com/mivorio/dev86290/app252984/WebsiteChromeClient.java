/*
 * Answers every page's geolocation prompt with the one boolean the screen passed in, so all
 * origins get the same answer.
 */
package com.mivorio.dev86290.app252984;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the website screens: answers a page's geolocation prompt with the screen's setting.
 */
class WebsiteChromeClient extends WebChromeClient {
	private final boolean geolocationEnabled;

	WebsiteChromeClient(boolean geolocationAllowed) {
		geolocationEnabled = geolocationAllowed;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// The last argument false keeps the answer from being retained, so each later prompt
		// reaches this method again.
		callback.invoke(origin, geolocationEnabled, false);
	}
}
