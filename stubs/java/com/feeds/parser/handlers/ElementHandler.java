/*
 * Stands in for com.feeds.parser.handlers.ElementHandler of the streaming feed-parser library the app
 * was built on (served by no registry): reads one element of the document into the parse target.
 */
package com.feeds.parser.handlers;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface ElementHandler<T> {

	/**
	 * The element this handler reads, as the path of qualified names from the root, e.g. "/rss/channel".
	 */
	String getPath();

	/**
	 * Reads the element the parser stands on (its start tag) and leaves the parser on its end tag.
	 */
	void handleElement(XmlPullParser parser, T target) throws IOException, XmlPullParserException;
}
