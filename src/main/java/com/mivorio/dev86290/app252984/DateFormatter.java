/*
 * Static helpers: parseDate tries each pattern in order and returns the first strict match,
 * getCurrentDate writes a fixed-width time stamp, and formatRelativeDate wraps DateUtils.
 */
package com.mivorio.dev86290.app252984;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the feeds and the playlist: RFC 822 (RSS), RFC 3339 (Atom, YouTube) and plain dates in,
 * sortable time stamps and relative dates out.
 */
public final class DateFormatter
{
	/**
	 * Order matters: parse accepts a text whose start matches and ignores the rest, so the longer
	 * forms come first. For example, "2020-05-01" fails "yyyy-MM-dd HH:mm:ss" and then matches
	 * "yyyy-MM-dd".
	 */
	private static final String[] PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm:ss Z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy"
	};

	/**
	 * Text whose string order is time order, so that it can be compared in SQL.
	 */
	public static String getCurrentDate()
	{
		// Locale.US keeps the digits ASCII, so the text sorts the same on every device.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	/**
	 * The date a text gives in one of the known forms, or null.
	 */
	public static Date parseDate(final String text)
	{
		if (text == null)
		{
			return null;
		}
		for (final String pattern : PATTERNS)
		{
			try
			{
				final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				// Non-lenient parsing makes out-of-range fields, such as month 13, fail, so the
				// next pattern is tried.
				format.setLenient(false);
				return format.parse(text.trim());
			}
			catch (final ParseException e)
			{
				// try the next form
			}
		}
		return null;
	}

	/**
	 * Text such as "5 minutes ago" for a date seen from another.
	 */
	public static String formatRelativeDate(final Date date, final Date now)
	{
		// MINUTE_IN_MILLIS makes minutes the smallest unit shown, and FORMAT_ABBREV_RELATIVE asks
		// for abbreviated units.
		return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
			DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}
}
