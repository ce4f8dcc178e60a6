/*
 * IntentService counterpart of AudioCacheLoader. Each intent writes its map in
 * AudioCacheMap.write's format to a private app file, then broadcasts SAVED or ERROR with the file
 * name.
 */
package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes an audio cache map (AUDIO_CACHE) to an internal file (FILENAME) and reports SAVED, or
 * ERROR when it cannot.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev86290.app252984.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    openFileOutput(filename, Context.MODE_PRIVATE)));
            try {
                cache.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            result = "ERROR";
        }
        // The action suffix is the result, so receivers filter SAVED and ERROR separately.
        Intent broadcast = new Intent("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
