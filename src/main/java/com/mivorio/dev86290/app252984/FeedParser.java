/*
 * Reads feed XML into a FeedWriter with a pull parser. readChannel walks the channel's children,
 * passes each item element to readItem and collects the channel's own title, link and description,
 * which it writes only after every item. readItem gathers one item's fields and writes them when
 * its end tag is reached; the option flags decide which media elements count. Every branch leaves
 * the parser on the end tag of the element it handled, and the nextTag loops depend on that.
 */
package com.mivorio.dev86290.app252984;

import com.feeds.parser.handlers.ElementHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Element handler of one feed format. Reads channels and items of RSS 2.0, RSS 1.0 (RDF) and Atom into a
 * FeedWriter, with the options FeedParserSet gives it.
 */
abstract class FeedParser implements ElementHandler<FeedWriter> {

	/**
	 * Reads media:content and media:thumbnail (MRSS) and image enclosures.
	 */
	boolean mediaSupport = false;
	/**
	 * Reads the thumbnails YouTube feeds keep inside media:group.
	 */
	boolean youTube = false;
	/**
	 * Writes the channel's own title, link and description.
	 */
	boolean readChannel = true;

	/**
	 * Reads a channel (or Atom feed) element; each child named itemTag is read as an item.
	 */
	final void readChannel(XmlPullParser parser, FeedWriter writer, String itemTag) throws IOException, XmlPullParserException {
		String title = null, link = null, description = null;
		// nextTag skips whitespace and returns END_TAG at the parent's end, which ends the loop;
		// it throws on any other text between children.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals(itemTag)) {
				readItem(parser, writer);
			} else if (name.equals("title")) {
				title = XmlParserUtils.readElementText(parser);
			} else if (name.equals("link")) {
				// The current link is passed in so that, among several Atom links, an earlier one
				// can be kept.
				link = readLink(parser, link);
			} else if (name.equals("description") || name.equals("subtitle")) {
				description = XmlParserUtils.readElementText(parser);
			} else {
				skip(parser);
			}
		}
		if (readChannel) {
			writer.writeChannel(title, link, description);
		}
	}

	/**
	 * Reads an RSS item or an Atom entry and hands it to the writer.
	 */
	final void readItem(XmlPullParser parser, FeedWriter writer) throws IOException, XmlPullParserException {
		String title = null, link = null, description = null, date = null, image = null, thumb = null;
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("title")) {
				title = XmlParserUtils.readElementText(parser);
			} else if (name.equals("link")) {
				link = readLink(parser, link);
			} else if (name.equals("description") || name.equals("summary") || (name.equals("content") && description == null)) {
				// Atom content is only a fallback: it fills description while that is still empty,
				// and a later description or summary overwrites it, so summary wins in either
				// order.
				description = XmlParserUtils.readElementText(parser);
			} else if (name.equals("pubDate") || name.equals("dc:date") || name.equals("published") || (name.equals("updated") && date == null)) {
				// updated is the fallback date in the same way; pubDate, dc:date or published
				// replace it whichever comes first.
				date = XmlParserUtils.readElementText(parser);
			} else if (mediaSupport && isImage(parser, name)) {
				// isImage runs only with mediaSupport on and reads the type attribute while the
				// parser is still on the start tag; skip then moves on to the end tag.
				image = XmlParserUtils.findAttributeValue(parser, "url");
				skip(parser);
			} else if (mediaSupport && name.equals("media:thumbnail")) {
				thumb = XmlParserUtils.findAttributeValue(parser, "url");
				skip(parser);
			} else if (youTube && name.equals("media:group")) {
				// Walks the media:group's children here; the first media:thumbnail wins unless a
				// thumb is already set, and each child is skipped so the loop ends on the group's
				// end tag.
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("media:thumbnail") && thumb == null) {
						thumb = XmlParserUtils.findAttributeValue(parser, "url");
					}
					skip(parser);
				}
			} else {
				skip(parser);
			}
		}
		// Called for every item, with null for each field that was not found.
		writer.writeItem(title, link, description, date, image, thumb);
	}

	/**
	 * A media:content that is an image or has no type, or an image enclosure.
	 */
	private static boolean isImage(XmlPullParser parser, String name) {
		String type = XmlParserUtils.findAttributeValue(parser, "type");
		// An empty type counts as an image only for media:content; an enclosure needs an image
		// type.
		return (name.equals("media:content") && (type.equals("") || type.startsWith("image")))
				|| (name.equals("enclosure") && type.startsWith("image"));
	}

	/**
	 * An RSS link is the element's text; an Atom link is its href, the first one or the alternate one.
	 */
	private static String readLink(XmlPullParser parser, String link) throws IOException, XmlPullParserException {
		String href = XmlParserUtils.findAttributeValue(parser, "href");
		// An empty href means an RSS-style link, whose address is the element's text.
		if (href.equals("")) {
			return XmlParserUtils.readElementText(parser);
		}
		String rel = XmlParserUtils.findAttributeValue(parser, "rel");
		skip(parser);
		// For example, a self link to a and then an alternate link to b gives b; in the reverse
		// order b is kept, because a has no alternate rel.
		return (link == null || rel.equals("alternate")) ? href : link;
	}

	/**
	 * Skips the element the parser stands on, leaving it on the element's end tag.
	 */
	static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Depth starts at 1 for the current start tag; for <a><b/></a> it goes 2, 1, 0 and stops
		// on </a>, so the caller must be on a start tag.
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}
}
