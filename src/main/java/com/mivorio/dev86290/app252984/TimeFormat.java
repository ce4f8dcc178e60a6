/*
 * Static text formatters for times, percentages and byte sizes.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Text for playing times ("m:ss" or "h:mm:ss"), progress percentages and download sizes.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    static String formatMillis(int millis) {
        // Truncates to whole seconds, e.g. 1999 ms shows as "0:01".
        return formatDuration(millis / 1000);
    }

    static String formatDuration(int seconds) {
        // For example, 3725 s gives hours 1, minutes 2, secs 5, shown as "1:02:05".
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        }
        // Under an hour the minutes are not padded, e.g. 65 s gives "1:05".
        return String.format("%d:%02d", minutes, secs);
    }

    /**
     * E.g. "42%" for 42 seconds of 100.
     */
    static String formatPercent(int seconds, int durationSeconds) {
        // Integer division rounds down, e.g. 2 of 3 seconds is "66%"; a zero duration throws
        // ArithmeticException.
        return (seconds * 100 / durationSeconds) + "%";
    }

    /**
     * The format gets both sizes as short text, e.g. "1.2 MB" and "3.4 MB".
     */
    static String formatBytesProgress(Context context, long bytes, long totalBytes, String format) {
        // The format needs two %s slots, filled with the done size and then the total.
        return String.format(format, Formatter.formatShortFileSize(context, bytes),
                Formatter.formatShortFileSize(context, totalBytes));
    }

    static String formatBytes(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatShortFileSize(context, bytes));
    }

    static int toKilobytes(long bytes) {
        // Truncates, e.g. 2047 bytes gives 1.
        return (int) (bytes / 1024);
    }
}
