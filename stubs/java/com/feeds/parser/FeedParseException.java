/*
 * Stands in for com.feeds.parser.FeedParseException of the streaming feed-parser library the app was
 * built on (served by no registry): a feed that is not well-formed XML, or a parse that was cancelled.
 */
package com.feeds.parser;

public class FeedParseException extends Exception {

	public FeedParseException(String message) {
		super(message);
	}
}
