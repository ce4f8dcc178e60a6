/*
 * Ties the shared WebsiteDownloadListener to the Website127670 activity and adds no behaviour of
 * its own.
 */
package com.mivorio.dev86290.app252984;

final class Download127670Listener extends WebsiteDownloadListener {
	Download127670Listener(Website127670 activity) {
		super(activity);
	}
}
