/*
 * Turns parsed feed values into provider rows. writeChannel updates the channel row by id.
 * writeItem builds an item row, can pull an image from the description HTML, and parses the date;
 * it then tries an update matched on channel and link and inserts only when no row matched.
 * Nothing is kept between calls, so each item costs one update and at most one insert.
 */
package com.mivorio.dev86290.app252984;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the parsed channel and items of one feed through the resolver, stamping each row's
 * last_update with DateFormatter.getCurrentDate. An item already stored (same channel and link) is
 * updated in place.
 */
final class FeedWriter {

	/**
	 * Captures the quoted src of the first img tag, in any case; for example <img class="x"
	 * src='a.jpg'> gives a.jpg, while an unquoted src does not match.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*\\ssrc=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	private final ContentResolver resolver;
	private final long channelId;
	private final boolean mediaSupport;
	private final boolean imageFromDescription;

	/**
	 * @param mediaSupport whether the items' image and thumbnail are stored
	 * @param imageFromDescription whether an item without an image takes the first img of its
	 *            description (feeds that carry their pictures only in the HTML)
	 */
	FeedWriter(ContentResolver cr, long channelId, boolean mediaSupport, boolean imageFromDescription) {
		resolver = cr;
		this.channelId = channelId;
		this.mediaSupport = mediaSupport;
		this.imageFromDescription = imageFromDescription;
	}

	void writeChannel(String title, String link, String description) {
		ContentValues values = new ContentValues();
		values.put(ItemsContract.TITLE, title);
		values.put(ItemsContract.LINK, link);
		values.put(ItemsContract.DESCRIPTION, description);
		values.put(ItemsContract.LAST_UPDATE, DateFormatter.getCurrentDate());
		// Update only: when no channel row has this id, nothing is created.
		resolver.update(ItemsContract.CHANNELS_URI, values, ItemsContract._ID + "=?", new String[] { String.valueOf(channelId) });
	}

	/**
	 * @param date the feed's date text in any form DateFormatter.parseDate reads
	 */
	void writeItem(String title, String link, String description, String date, String image, String thumb) {
		// Only fills a missing image; an image found in the feed's media elements takes priority.
		if (imageFromDescription && image == null && description != null) {
			Matcher m = IMG_SRC.matcher(description);
			if (m.find()) {
				image = m.group(1);
			}
		}
		ContentValues values = new ContentValues();
		values.put(ItemsContract.CHANNEL_ID, channelId);
		values.put(ItemsContract.TITLE, title);
		values.put(ItemsContract.LINK, link);
		values.put(ItemsContract.DESCRIPTION, description);
		Date pubDate = DateFormatter.parseDate(date);
		// A missing or unreadable date is stored as null rather than 0.
		values.put(ItemsContract.PUBDATE, pubDate == null ? null : Long.valueOf(pubDate.getTime()));
		// With neither option set, image and thumb are left out of the values, so an update keeps
		// whatever those columns already hold.
		if (mediaSupport || imageFromDescription) {
			values.put(ItemsContract.IMAGE, image);
			values.put(ItemsContract.THUMB, thumb);
		}
		values.put(ItemsContract.LAST_UPDATE, DateFormatter.getCurrentDate());
		// Items are identified by channel and link, so an item whose link stays the same is
		// rewritten in place on each refresh.
		int updated = resolver.update(ItemsContract.CONTENT_URI, values, ItemsContract.CHANNEL_ID + "=? AND " + ItemsContract.LINK + "=?",
				new String[] { String.valueOf(channelId), String.valueOf(link) });
		// update returns the count of rows changed; zero means the item is new to this channel.
		if (updated == 0) {
			resolver.insert(ItemsContract.CONTENT_URI, values);
		}
	}
}
