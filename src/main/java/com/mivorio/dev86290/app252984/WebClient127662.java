/*
 * Drives a Website127662 screen's progress from its page loads: WebsiteClient calls
 * setLoading(true) when a page starts and false when it finishes, and the flag goes into two
 * screen fields before the refresh progress is shown or hidden.
 */
package com.mivorio.dev86290.app252984;

final class WebClient127662 extends WebsiteClient {
	private final Website127662 activity;

	WebClient127662(Website127662 owner, byte marker) {
		super(owner);
		activity = owner;
	}

	@Override
	void setLoading(boolean loading) {
		activity.loadingFlag = loading;
		activity.showProgressOnStart = loading;
		if (loading) {
			activity.showRefreshProgress();
		} else {
			activity.hideRefreshProgress();
		}
	}
}
