/*
 * Chrome client for Website127670 that passes the activity's geolocationEnabled flag to
 * WebsiteChromeClient.
 */
package com.mivorio.dev86290.app252984;

final class Chrome127670Client extends WebsiteChromeClient {
	Chrome127670Client(Website127670 activity, byte marker) {
		super(activity.geolocationEnabled);
	}
}
