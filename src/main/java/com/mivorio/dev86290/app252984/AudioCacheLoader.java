/*
 * IntentService that loads one cache file per intent on its worker thread and broadcasts the
 * result. The file name is echoed back so receivers can tell which file the result belongs to. It
 * pairs with AudioCacheSaver, which writes the DataOutputStream format that AudioCacheMap.read
 * expects.
 */
package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an audio cache map from an internal file (FILENAME) and reports LOADED with the map
 * (AUDIO_CACHE), or ERROR when the file cannot be read. A file not saved yet loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
        Intent broadcast = new Intent("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.LOADED");
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                // The map travels as a Parcelable extra. The finally block closes the stream even
                // when read throws.
                broadcast.putExtra("com.mivorio.dev86290.app252984.extra.AUDIO_CACHE", AudioCacheMap.read(in));
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            broadcast.putExtra("com.mivorio.dev86290.app252984.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException e) {
            // On ERROR only the action changes, and no AUDIO_CACHE extra is attached.
            broadcast.setAction("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.ERROR");
        }
        // An intent's categories must all appear in a receiver's filter, so receivers must list
        // CATEGORY_DEFAULT to get this broadcast.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
