/*
 * Drives a Website286200 screen's progress from its page loads: WebsiteClient's start and finish
 * callbacks call setLoading, which copies the flag into two screen fields and toggles the refresh
 * progress.
 */
package com.mivorio.dev86290.app252984;

final class WebClient286200 extends WebsiteClient {
	private final Website286200 activity;

	WebClient286200(Website286200 owner, byte marker) {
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
