/*
 * Handles the channel element of an RSS 1.0 feed, passing no item tag because its items are
 * siblings of the channel.
 */
package com.mivorio.dev86290.app252984;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RSS 1.0 (RDF): the channel element. Its items are siblings of it, read by RdfItemParser.
 */
final class RdfFeedParser extends FeedParser {

	@Override
	public String getPath() {
		return "/rdf:RDF/channel";
	}

	@Override
	public void handleElement(XmlPullParser parser, FeedWriter writer) throws IOException, XmlPullParserException {
		// Null means no nested item elements are expected inside the channel.
		readChannel(parser, writer, null);
	}
}
