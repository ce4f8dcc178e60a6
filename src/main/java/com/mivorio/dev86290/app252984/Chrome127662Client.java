/*
 * Chrome client for Website127662 that passes the activity's geolocationEnabled flag to
 * WebsiteChromeClient.
 */
package com.mivorio.dev86290.app252984;

final class Chrome127662Client extends WebsiteChromeClient {
	Chrome127662Client(Website127662 activity, byte marker) {
		super(activity.geolocationEnabled);
	}
}
