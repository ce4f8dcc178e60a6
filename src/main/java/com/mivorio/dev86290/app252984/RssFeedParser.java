/*
 * Handles the channel element of an RSS 2.0 feed, whose items are nested inside it.
 */
package com.mivorio.dev86290.app252984;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RSS 2.0: the channel element with its items.
 */
final class RssFeedParser extends FeedParser {

	/**
	 * mediaSupport is a field of FeedParser that this constructor sets.
	 */
	RssFeedParser(boolean mediaSupport) {
		this.mediaSupport = mediaSupport;
	}

	@Override
	public String getPath() {
		return "/rss/channel";
	}

	@Override
	public void handleElement(XmlPullParser parser, FeedWriter writer) throws IOException, XmlPullParserException {
		// Nested elements named "item" are read as items of this channel.
		readChannel(parser, writer, "item");
	}
}
