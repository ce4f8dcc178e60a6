/*
 * Drives a Website127670 screen's progress from its page loads: WebsiteClient's start and finish
 * callbacks call setLoading, which copies the flag into two screen fields and toggles the refresh
 * progress.
 */
package com.mivorio.dev86290.app252984;

final class WebClient127670 extends WebsiteClient {
	private final Website127670 activity;

	WebClient127670(Website127670 owner, byte marker) {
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
