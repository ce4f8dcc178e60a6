/*
 * Runs on AsyncTask's background thread to fetch and parse a SHOUTCAST status page, then hands the
 * result to the listener on the main thread. The page URL is resolved against the stream URL. The
 * body is decoded as ISO-8859-1, and its HTML is stripped before the comma-separated fields are
 * read. Any network or parse failure yields StreamInfo.empty(), so the listener is always called
 * with a non-null value.
 */
package com.mivorio.dev86290.app252984;

import android.os.AsyncTask;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTCAST status for the listener: the server's 7.html page, beside the
 * stream, whose text is "listeners,status,peak,max,unique listeners,bitrate,song title". A status
 * that cannot be read is the empty one.
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> {
    private final TrackInfoListener listener;

    StreamInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        try {
            // The server answers its status page only to a browser.
            HttpURLConnection connection = HttpDownloader.openConnection(new URL(new URL(uris[0]), "7.html").toString(),
                    null, "Mozilla/5.0", 30000, 60000);
            // The whole page is buffered before parsing.
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try {
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    page.write(buffer, 0, count);
                }
                in.close();
            } finally {
                // Disconnects even when reading fails.
                connection.disconnect();
            }
            // A split limit of 7 keeps commas in the song title, e.g. "12,1,30,100,9,128,A, B"
            // gives the title "A, B".
            String[] fields = Html.fromHtml(page.toString("ISO-8859-1")).toString().trim().split(",", 7);
            // Fewer than six fields or a non-numeric count throws a runtime exception, which gives
            // the empty status.
            return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()),
                    fields.length > 6 ? fields[6] : "");
        } catch (IOException e) {
            return StreamInfo.empty();
        } catch (RuntimeException e) {
            return StreamInfo.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        // Runs on the main thread.
        listener.onTrackInfo(streamInfo);
    }
}
