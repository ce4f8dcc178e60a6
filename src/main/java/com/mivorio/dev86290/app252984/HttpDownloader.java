/*
 * Static helpers for fetching a file over HTTP. openConnection prepares a GET with timeouts and
 * optional headers, isContentTypeIn checks the response type, and download streams the body to a
 * file while a DownloadTask reports progress and can stop it. Callers open the connection and hand
 * it over; download always disconnects it.
 */
package com.mivorio.dev86290.app252984;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP GET of a file to storage.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * Opens a GET with the Accept header and, when given, a User-Agent.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent,
            int connectTimeoutMs, int readTimeoutMs) throws IOException {
        // No request is sent here; it goes out on the first response call, such as getContentType
        // or getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * True when the response's MIME type, without parameters, is one of the given ones.
     */
    static boolean isContentTypeIn(HttpURLConnection connection, Collection<String> mimeTypes) throws IOException {
        String type = connection.getContentType();
        // For example, "Text/HTML; charset=utf-8" becomes "text/html", so the given types must be
        // in lower case to match.
        return type != null && mimeTypes.contains(type.split(";")[0].trim().toLowerCase());
    }

    /**
     * Streams the response to the file, reporting progress to the task. A cancelled task stops the
     * transfer; then, or when the transfer fails, the partial file is deleted, so it is never taken
     * for a finished download.
     */
    static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
        // Any status other than 200 fails before the output file is opened, so no file is created.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
        }
        // getContentLength gives -1 when the length is unknown; clamping it to 0 gives
        // DownloadTask its value for unknown size.
        long total = Math.max(connection.getContentLength(), 0);
        long read = 0;
        boolean complete = false;
        InputStream in = connection.getInputStream();
        // Opening the stream empties any existing file at this path.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[16384];
            int count;
            // cancelled is checked before every read, so a cancel takes effect within one 16 KB
            // buffer.
            while (!task.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                read += count;
                task.onProgress(read, total);
            }
            // Reaching end of stream without a cancel is the only way complete becomes true; an
            // exception skips this line.
            complete = !task.cancelled;
        } finally {
            // Both streams are closed before a partial file is deleted.
            out.close();
            in.close();
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
