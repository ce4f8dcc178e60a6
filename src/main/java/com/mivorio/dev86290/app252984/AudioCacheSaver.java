package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Intent;

/**
 * Writes an audio cache map (AUDIO_CACHE) to an internal file (FILENAME) and reports SAVED,
 * CANCELLED or ERROR. Writing the file is not done yet: every save reports ERROR.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result = new Intent("com.mivorio.dev86290.app252984.AudioCacheSaver.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev86290.app252984.extra.FILENAME",
                intent.getStringExtra("com.mivorio.dev86290.app252984.extra.FILENAME"));
        sendBroadcast(result);
    }
}
