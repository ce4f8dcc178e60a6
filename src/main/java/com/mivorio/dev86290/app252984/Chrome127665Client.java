/*
 * Chrome client for Website127665 that passes the activity's geolocationEnabled flag to
 * WebsiteChromeClient.
 */
package com.mivorio.dev86290.app252984;

final class Chrome127665Client extends WebsiteChromeClient {
	Chrome127665Client(Website127665 activity, byte marker) {
		super(activity.geolocationEnabled);
	}
}
