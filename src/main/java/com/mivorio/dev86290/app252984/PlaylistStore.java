/*
 * Serialises a Playlist to an internal file as UTF-8 JSON and reads one back into json and
 * timestamp, from which Playlist's store constructor builds the object. A store made with a
 * playlist is for write; one made empty is for load. jobStatus lets the main thread stop a load
 * part way.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes a playlist as JSON in an internal file. The file keeps the time the playlist
 * was expanded, so saving it again does not make it younger.
 */
public class PlaylistStore {
    /**
     * Set to CANCELLED from the main thread to stop a load.
     */
    volatile JobStatus jobStatus = JobStatus.PENDING;

    /**
     * Expansion time of the playlist that was read, in milliseconds.
     */
    long timestamp;

    JSONObject json;
    private Playlist playlist;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Throws FileNotFoundException when nothing has been saved under that name.
     */
    void load(Context context, String filename) throws IOException {
        jobStatus = JobStatus.RUNNING;
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // Checks for cancel between 8 KB chunks. Once cancelled, json is not assigned and the
            // status stays CANCELLED.
            while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, count);
            }
            if (!isCancelled()) {
                json = new JSONObject(bytes.toString("UTF-8"));
                // A file without expanded makes getLong throw, which lands in the catch and ends
                // as ERROR.
                timestamp = json.getLong("expanded");
                jobStatus = JobStatus.DONE;
            }
        } catch (JSONException e) {
            jobStatus = JobStatus.ERROR;
            throw new IOException(e);
        } finally {
            // Closes the file on every path, including cancel and parse failure.
            in.close();
        }
    }

    boolean isCancelled() {
        return jobStatus == JobStatus.CANCELLED;
    }

    void write(DataOutputStream out) throws IOException {
        try {
            // Needs the store to have been made with a playlist.
            out.write(playlist.toJson().toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
