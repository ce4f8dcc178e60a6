/*
 * Sets a FeedParser's media, YouTube and channel options and adds it to the handler list, so each
 * handler carries its options before parsing begins.
 */
package com.mivorio.dev86290.app252984;

import com.feeds.parser.handlers.ElementHandler;

import java.util.ArrayList;

/**
 * Puts together the element handlers a StreamParser is built from.
 */
final class FeedParserSet {

	/**
	 * Sets the parser's options and adds it to the handlers.
	 * 
	 * @param readChannel false when the screen names the feed itself, so the channel's own title, link
	 *            and description are not written
	 */
	void addParser(ArrayList<ElementHandler> handlers, FeedParser parser, boolean mediaSupport, boolean youTube, boolean readChannel) {
		// The options live on the parser object itself, so a parser added twice keeps the last
		// values it was given.
		parser.mediaSupport = mediaSupport;
		parser.youTube = youTube;
		parser.readChannel = readChannel;
		handlers.add(parser);
	}
}
