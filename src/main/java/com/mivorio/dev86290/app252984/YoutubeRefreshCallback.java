package com.mivorio.dev86290.app252984;

/**
 * A callback that asks the owner activity to refresh.
 * 
 */
final class YoutubeRefreshCallback implements RefreshListener {
	/**
	 * The owner activity.
	 */
	final Youtube55621 owner;

	/**
	 * Class constructor
	 * @param yt the owner activity
	 */
	YoutubeRefreshCallback(Youtube55621 yt) {
		owner = yt;
	}

	@Override
	public void onRefresh() {
		// Always passes true; the owner decides what the flag means.
		owner.refresh(true);
	}

}
