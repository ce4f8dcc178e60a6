/*
 * FeedParser for Atom documents. It claims the /feed path and reads the channel through the shared
 * readChannel, treating each entry element as an item.
 */
package com.mivorio.dev86290.app252984;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Atom: the feed element with its entries.
 */
final class AtomFeedParser extends FeedParser {

	@Override
	public String getPath() {
		return "/feed";
	}

	@Override
	public void handleElement(XmlPullParser parser, FeedWriter writer) throws IOException, XmlPullParserException {
		readChannel(parser, writer, "entry");
	}
}
