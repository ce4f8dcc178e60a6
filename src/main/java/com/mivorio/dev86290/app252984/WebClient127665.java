/*
 * Drives a Website127665 screen's progress from its page loads: WebsiteClient calls setLoading
 * with true on page start and false on finish, which sets both screen flags and shows or hides the
 * refresh progress.
 */
package com.mivorio.dev86290.app252984;

final class WebClient127665 extends WebsiteClient {
	private final Website127665 activity;

	WebClient127665(Website127665 owner, byte marker) {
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
