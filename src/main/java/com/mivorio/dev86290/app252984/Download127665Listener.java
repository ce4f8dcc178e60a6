/*
 * Ties the shared WebsiteDownloadListener to the Website127665 activity and adds no behaviour of
 * its own.
 */
package com.mivorio.dev86290.app252984;

final class Download127665Listener extends WebsiteDownloadListener {
	Download127665Listener(Website127665 activity) {
		super(activity);
	}
}
