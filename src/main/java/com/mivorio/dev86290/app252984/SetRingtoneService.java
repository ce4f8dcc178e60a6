package com.mivorio.dev86290.app252984;

import android.app.IntentService;
import android.content.Intent;

/**
 * Sets a track (AUDIO_ITEM, in AUDIO_FOLDER) as the default sound of a RingtoneManager type
 * (RINGTONE_TYPE) and reports RINGTONE_SET or ERROR. Setting the sound is not done yet: every
 * request reports ERROR.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result = new Intent("com.mivorio.dev86290.app252984.SetRingtoneService.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }
}
