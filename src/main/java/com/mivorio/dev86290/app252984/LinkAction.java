package com.mivorio.dev86290.app252984;

/**
 * Enumeration defining how a web url should be treated.
 * 
 */
public enum LinkAction {
	/**
	 * Four ways a web url can be handled; the values carry no data.
	 */
	SHOW_RSS_CONTENT,
	SHOW_YOUTUBE_CONTENT,
	OPEN_LINK_IN_APP,
	OPEN_LINK_IN_BROWSER
}
