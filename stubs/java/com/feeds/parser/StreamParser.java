/*
 * Stands in for com.feeds.parser.StreamParser of the streaming feed-parser library the app was built on
 * (served by no registry): walks an XML stream with a pull parser and hands each element whose path a
 * handler names to that handler.
 */
package com.feeds.parser;

import com.feeds.parser.handlers.ElementHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StreamParser<T> {

	private final ElementHandler<T>[] handlers;
	private volatile boolean cancelled = false;

	@SuppressWarnings("unchecked")
	public StreamParser(ElementHandler[] handlers) {
		this.handlers = handlers;
	}

	/**
	 * Parses the whole stream (its encoding taken from the XML declaration) into the target.
	 */
	public void parse(InputStream in, T target) throws FeedParseException, IOException {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, null);
			ArrayList<String> path = new ArrayList<String>();
			path.add("");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (cancelled) {
					throw new FeedParseException("Parse cancelled");
				}
				if (event == XmlPullParser.START_TAG) {
					String elementPath = path.get(path.size() - 1) + "/" + parser.getName();
					ElementHandler<T> handler = find(elementPath);
					if (handler != null) {
						handler.handleElement(parser, target);
					} else {
						path.add(elementPath);
					}
				} else if (event == XmlPullParser.END_TAG) {
					path.remove(path.size() - 1);
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw new FeedParseException(e.getMessage());
		}
	}

	private ElementHandler<T> find(String elementPath) {
		for (ElementHandler<T> handler : handlers) {
			if (elementPath.equals(handler.getPath())) {
				return handler;
			}
		}
		return null;
	}

	/**
	 * Stops a parse running on another thread at its next event.
	 */
	public void cancel() {
		cancelled = true;
	}
}
