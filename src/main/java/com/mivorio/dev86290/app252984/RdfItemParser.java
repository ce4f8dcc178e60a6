/*
 * Handles each item element of an RSS 1.0 feed, at the document's top level beside the channel.
 */
package com.mivorio.dev86290.app252984;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * RSS 1.0 (RDF): one item element.
 */
final class RdfItemParser extends FeedParser {

	@Override
	public String getPath() {
		return "/rdf:RDF/item";
	}

	@Override
	public void handleElement(XmlPullParser parser, FeedWriter writer) throws IOException, XmlPullParserException {
		// Each matching element is read as one item.
		readItem(parser, writer);
	}
}
