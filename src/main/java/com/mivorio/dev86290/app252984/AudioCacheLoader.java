package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Intent;

/**
 * Reads an audio cache map from an internal file (FILENAME) and reports LOADED with the map
 * (AUDIO_CACHE), CANCELLED or ERROR. Reading the file is not done yet: every load reports ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result = new Intent("com.mivorio.dev86290.app252984.AudioCacheLoader.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME",
                intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME"));
        sendBroadcast(result);
    }
}
