/*
 * Chrome client for Website286200 that passes the activity's geolocationEnabled flag to
 * WebsiteChromeClient.
 */
package com.mivorio.dev86290.app252984;

final class Chrome286200Client extends WebsiteChromeClient {
	Chrome286200Client(Website286200 activity, byte marker) {
		super(activity.geolocationEnabled);
	}
}
