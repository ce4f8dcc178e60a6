/*
 * Ties the shared WebsiteDownloadListener to the Website286200 activity and adds no behaviour of
 * its own.
 */
package com.mivorio.dev86290.app252984;

final class Download286200Listener extends WebsiteDownloadListener {
	Download286200Listener(Website286200 activity) {
		super(activity);
	}
}
