/*
 * Ties the shared WebsiteDownloadListener to the Website127662 activity and adds no behaviour of
 * its own.
 */
package com.mivorio.dev86290.app252984;

final class Download127662Listener extends WebsiteDownloadListener {
	Download127662Listener(Website127662 activity) {
		super(activity);
	}
}
